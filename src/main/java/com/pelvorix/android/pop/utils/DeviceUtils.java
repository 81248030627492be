/*
 * Answers questions about the display and the system setup: dp to pixel conversion, screen size
 * and diagonal, tablet, small-screen and wide-screen tests, orientation, night mode and the app's
 * limited mode. The size checks go through getMetrics, which asks the window manager for the
 * display's real full size when it can. dpToPx and isSmallScreen use the metrics of the system
 * resources instead.
 */
package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelvorix.android.pop.FexApplication;

/**
 * Screen size, density and orientation of the device.
 */
public class DeviceUtils {

    /** dp to whole pixels by the system density, rounded. */
    public static int dpToPx(float dp) {
        // For example, 16 dp at density 2.75 is exactly 44 px, and 10.1 dp at density 1.5 is
        // 15.15, which rounds to 15.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** dp to whole pixels by the system density, rounded. */
    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    /** Width of the screen in pixels in the current orientation. */
    /** Whether the app runs in limited mode, where guides and extras stay off. */
    public static boolean isRestricted(Context context) {
        // The application object is null-checked first, so a call made before it exists answers
        // false instead of throwing.
        return FexApplication.getInstance() != null && FexApplication.getInstance().limitedMode;
    }

    /** Pages show a spinner while their lists load. */
    public static boolean needsLoadingProgress(Context context) {
        return true;
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = getMetrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /** Diagonal of the screen in inches, from its real pixels and dots per inch. */
    public static double getScreenInches(Context context) {
        DisplayMetrics dm = getMetrics(context);
        // Each side in inches is its pixel count divided by the dpi of that axis. For example,
        // 1080 px at 420 dpi is about 2.57 in and 2340 px at 420 dpi is about 5.57 in, which gives
        // a diagonal of about 6.14 in.
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    /** This device's screen is a tablet's. */
    public static boolean isTablet(Context context) {
        return isTablet(getScreenInches(context));
    }

    /** Tablets have a diagonal of 7 inches or more. */
    public static boolean isTablet(double inches) {
        // A 6.14-inch phone gives false and an 8-inch tablet gives true. A diagonal of exactly 7.0
        // counts as a tablet.
        return inches >= 7.0;
    }

    /** The system files the screen as large or extra large. */
    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits of screenLayout. Large and extra large compare at or
        // above SIZE_LARGE, so small, normal and undefined sizes give false.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The longer side of the screen is under 640 dp. */
    public static boolean isSmallScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int longer = Math.max(dm.widthPixels, dm.heightPixels);
        // The longer side is converted to dp. 2340 px at density 2.625 is about 891 dp, so the
        // screen is not small. 1280 px at density 2.0 is exactly 640 dp, which is also not small
        // because the test is strict.
        return longer / dm.density < 640;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Devices from before Android 5.0. */
    public static boolean isOldDevice(Context context) {
        return Build.VERSION.SDK_INT < 21;
    }

    /** The screen's long side is at least twice its short side (18:9 and longer). */
    public static boolean isWideScreen(Context context) {
        DisplayMetrics dm = getMetrics(context);
        // Orientation does not matter, because the larger and smaller sides are taken first. 1080
        // × 2160 is exactly twice, so it counts as wide; 1080 × 1920 does not.
        return Math.max(dm.widthPixels, dm.heightPixels) >= 2 * Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** A dimension resource in whole pixels. */
    public static int getDimenPx(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics needs API 17, so older systems fall back to getMetrics. When no window
        // manager comes back, the resources' display metrics are used instead.
        if (wm != null && Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    /** Whether the system runs in night (dark) mode. */
    public static boolean isDarkTheme(Context context) {
        // The mask keeps only the night bits of uiMode, and only NIGHT_YES counts. An undefined
        // night mode therefore reads as not dark.
        return (context.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }
}
