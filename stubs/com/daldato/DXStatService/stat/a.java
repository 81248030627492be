// Stand-in for the URL helper of the DXStatService statistics SDK (which no public repository
// serves), under the one-letter name its callers use: the query parameters that pages of the
// statistics service get about this install, the app's version and the device language.
package com.daldato.DXStatService.stat;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public class a {

    /** "vn=<version name>&lc=<language>", each value URL-encoded. */
    public static String a(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no package info: the version stays empty
        }
        return "vn=" + Uri.encode(version == null ? "" : version) + "&lc=" + Uri.encode(Locale.getDefault().toString());
    }
}
