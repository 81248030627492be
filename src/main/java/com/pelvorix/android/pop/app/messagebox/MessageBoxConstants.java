/*
 * Holds fixed values for the message box: storage paths under external storage and the apps
 * offered for sharing.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.os.Environment;

import com.file.android.filemanaget.R;

public class MessageBoxConstants {
    /**
     * Computed once when the class is first loaded, from the external storage path at that time;
     * the trailing slash lets a file name be appended directly.
     */
    public static final String           BASE_DIR             = Environment.getExternalStorageDirectory()
                                                               .getAbsolutePath()
                                                               + "/Android/data/com.pelvorix.android.pop/files/"
                                                               + "msgbox" + "/";
    public static final String           IMG_DOWNLOAD_DIR     = BASE_DIR + "img_download" + "/";

    /**
     * Pairs a package name with the string and drawable resource ids used to label and draw that
     * share target.
     */
    public static class ShareAppInfo {
        public final String packageName;
        public final int    nameRes;
        public final int    iconRes;

        public ShareAppInfo(String packageName, int nameRes, int iconRes) {
            this.packageName = packageName;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Each entry links a package name to its label and icon resources.
     */
    public static final ShareAppInfo[]   SHARE_APPS           = new ShareAppInfo[] {
            new ShareAppInfo("com.facebook.katana", R.string.facebook, R.drawable.app_pic_net_facebook),
            new ShareAppInfo("com.google.android.apps.plus", R.string.google_plus, R.drawable.share_dialog_google_plus),
    };
}
