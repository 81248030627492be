package app.analysis;

import com.pelvorix.android.util.PathUtils;

/**
 * Puts a user, password or domain into an smb:// URL in the escaped form jcifs reads back.
 */
class SmbCredentialEncoder {

    static String encode(String value) {
        return PathUtils.encodeCredential(value);
    }
}
