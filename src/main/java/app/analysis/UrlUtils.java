/*
 * Hashes any string, null included (as "null"), to a fixed-form key of 32 lowercase hex digits
 * taken from its MD5 digest.
 */
package app.analysis;

import java.security.MessageDigest;

/**
 * Turns a URL into a short key that is safe as a table or preference name: the hex MD5 of it.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static String toKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into "ff" rather than a
                // sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(url).hashCode());
        }
    }
}
