/*
 * Chooses between the phone and tablet layouts from the screen size bits of the configuration;
 * both methods always give the same answer.
 */
package com.pelvorix.android.ui.navigation;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Decides between the phone layout (navigation list in a drawer) and the tablet layout (list
 * beside the content), from the screen size class.
 */
public class NaviListController {

    /**
     * True for screens below the "large" size class, i.e. phones.
     */
    public static boolean isPhone(Context context) {
        // The mask keeps only the size class bits of screenLayout; small and normal screens fall
        // below large, while large and xlarge screens do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // An undefined size class counts as a phone.
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the app runs with the phone layout; large screens use the tablet one.
     */
    public static boolean isPhoneMode(Context context) {
        return isPhone(context);
    }
}
