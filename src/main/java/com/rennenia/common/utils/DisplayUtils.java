package com.rennenia.common.utils;

import android.content.Context;

/**
 * Screen unit conversions for the dialog rows.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
