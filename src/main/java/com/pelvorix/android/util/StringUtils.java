/*
 * Collects static helpers for null-safe text checks, work sent to the main thread, and device-kind
 * tests. The main-thread helpers all go through one lazily created Handler on the main looper. The
 * device tests combine the UI mode, system features and memory class, and each of them turns any
 * exception into false. Several checks (shouldSkipGuide, hasFocusNavigation, isUnsupportedDevice)
 * are isOnTv under another name, so changing isOnTv changes them all.
 */
package com.pelvorix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelvorix.android.pop.FexApplication;

/**
 * Small helpers: text checks, the main-thread handler, and what kind of device this is.
 */
public class StringUtils {
    /**
     * Created on first use inside getMainHandler, under the class lock.
     */
    private static Handler mainHandler;

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for text with a character other than white space. */
    public static boolean hasText(CharSequence text) {
        // trim drops every character up to and including the space, so "  \t\n" gives false, as do
        // null and "".
        return text != null && text.toString().trim().length() > 0;
    }

    /** True for text with at least one character. */
    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean isEqual(Object a, Object b) {
        // Uses a's equals, so isEqual(null, null) is true, isEqual(null, "x") is false, and an
        // Integer never equals a Long of the same value.
        return a == null ? b == null : a.equals(b);
    }

    /** The one handler on the main looper. */
    public static synchronized Handler getMainHandler() {
        // The class lock keeps two threads from each creating a handler at the same moment.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Same as getMainHandler. */
    public static Handler getHandler() {
        return getMainHandler();
    }

    /** Whether the system media scanner is scanning a volume now. */
    public static boolean isMediaScanning() {
        Cursor cursor = null;
        try {
            cursor = FexApplication.getInstance().getContentResolver().query(MediaStore.getMediaScannerUri(),
                    new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
            // A row in the scanner URI means some volume is being scanned. A failed query reports
            // false, and finally closes the cursor on every path.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isMainThread() {
        // A thread without a looper has myLooper() null, which never equals the main looper, so
        // the result is false there.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Queues the runnable on the main thread, even when called there. */
    public static void post(Runnable runnable) {
        // Because post always queues, code called on the main thread finishes its current message
        // before the runnable runs.
        getMainHandler().post(runnable);
    }

    /** Runs at once on the main thread, or queues it there from any other thread. */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            // On the main thread the runnable runs before this returns. From other threads the
            // call returns at once and the work runs later.
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /** Same as runOnMainThread. */
    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /** The UI runs in television mode and the device has the leanback feature. */
    public static boolean isOnRealAndroidTv() {
        Context context = FexApplication.getInstance();
        // Needs both signs; a box in TV mode without leanback is isOnTv but not this.
        return isTelevisionMode(context) && hasFeature(context, "android.software.leanback");
    }

    /** The UI runs in television mode, or the device offers leanback, or it has no touch screen. */
    public static boolean isOnTv() {
        Context context = FexApplication.getInstance();
        // Any one sign is enough, so a touchless tablet or a desktop setup also counts as a TV
        // here.
        return isTelevisionMode(context) || hasFeature(context, "android.software.leanback")
                || !hasFeature(context, PackageManager.FEATURE_TOUCHSCREEN);
    }

    /** A screen without touch that is not a television, such as a desktop monitor. */
    public static boolean isMonitor(Context context) {
        // Unlike the other device checks, this one uses the given context rather than the
        // application.
        return !hasFeature(context, PackageManager.FEATURE_TOUCHSCREEN) && !isTelevisionMode(context);
    }

    /** Lighter home screen on devices the system marks as low on memory. */
    public static boolean isSimpleMode() {
        try {
            ActivityManager am = (ActivityManager) FexApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            // The short-circuit keeps isLowRamDevice, which needs API 19, from being called on
            // older systems.
            return am != null && Build.VERSION.SDK_INT >= 19 && am.isLowRamDevice();
        } catch (Exception e) {
            return false;
        }
    }

    /** The swipe guide is left out on televisions, which have no touch to swipe with. */
    public static boolean shouldSkipGuide() {
        return isOnTv();
    }

    /**
     * Starting at half of Long.MIN_VALUE keeps now - lastClick from overflowing: with MIN_VALUE
     * itself the difference would wrap negative and the first tap would count as fast.
     */
    private static long lastClick = Long.MIN_VALUE / 2;

    /** A tap within half a second of the one before, which a list ignores. */
    public static synchronized boolean isFastClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        // Example: taps at 1000 and 1400 ms give a 400 ms gap, so the second is fast. lastClick
        // moves on every tap, so steady tapping 400 ms apart stays fast after the first.
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }

    /** Lists are worked by moving a focus (a remote's D-pad), as on televisions. */
    public static boolean hasFocusNavigation() {
        return isOnTv();
    }

    /** A context that can still show UI: not null, and not a finishing or destroyed activity. */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // isDestroyed exists only from API 17, so older systems are judged on isFinishing
            // alone.
            return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
        }
        // A context that is not an activity, such as the application, always counts as valid.
        return true;
    }

    /**
     * Whether an activity should close with the dialog it shows: it is still alive and its window
     * is translucent or floating, so it only hosts dialogs and has no screen of its own.
     */
    public static boolean shouldFinish(Activity activity) {
        if (!isContextValid(activity)) {
            return false;
        }
        TypedArray a = null;
        try {
            a = activity.getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
            // Index 0 and index 1 follow the order of the attribute array, translucent then
            // floating. A missing attribute reads as false.
            return a.getBoolean(0, false) || a.getBoolean(1, false);
        } catch (Exception e) {
            return false;
        } finally {
            if (a != null) {
                // The styled array is recycled even when reading it failed.
                a.recycle();
            }
        }
    }

    /** A dialog needs a live activity as its context. */
    public static boolean canShowDialog(Context context) {
        // An application or service context fails the instanceof test, even though isContextValid
        // alone would accept it.
        return context instanceof Activity && isContextValid(context);
    }

    private static boolean isTelevisionMode(Context context) {
        try {
            UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // A missing service or any exception reads as not in TV mode.
            return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasFeature(Context context, String feature) {
        try {
            // A lookup failure reads as the feature being absent. For the touch-screen test, that
            // makes isOnTv and isMonitor lean towards true.
            return context.getPackageManager().hasSystemFeature(feature);
        } catch (Exception e) {
            return false;
        }
    }

    /** The screen is a tablet's: 7 inches or more across. */
    public static boolean isTablet() {
        return com.pelvorix.android.pop.utils.DeviceUtils.isTablet(
                com.pelvorix.android.pop.utils.DeviceUtils.getScreenInches(FexApplication.getInstance()));
    }

    /** Prepares the main-thread handler that runOnUiThread posts to. */
    public static void init(Context context) {
        // Making the handler here means later callers on any thread find it ready.
        getMainHandler();
    }

    /** A TV is what others cast to: it does not cast itself. */
    public static boolean isUnsupportedDevice() {
        return isOnTv();
    }

    /** text escaped for a URL's query (UTF-8); "" for null. */
    public static String encode(String text) {
        try {
            // URLEncoder uses form encoding: "a b/c" becomes "a+b%2Fc", with the space turned into
            // "+".
            return text == null ? "" : java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this fallback, which would return the text unescaped, is
            // not reached in practice.
            return text;
        }
    }

    /** As encode(text); with escapeSlash false the '/' of a path stays as it is. */
    public static String encode(String text, boolean escapeSlash) {
        String encoded = encode(text);
        // A literal "%" in the text is encoded as "%25", so every "%2F" in encoded comes from a
        // slash: "a b/c" gives "a+b/c".
        return escapeSlash ? encoded : encoded.replace("%2F", "/");
    }

    /**
     * Whether this device's zeroconf service stays announced between scans. Nothing keeps it so:
     * a scan starts zeroconf and stops it when it ends.
     */
    public static boolean keepZeroconfAlive() {
        return false;
    }

    /** The number in text, spaces around it ignored; 0 when there is none. */
    public static long parseLong(String text) {
        try {
            // A null, "12abc", "3.5" and a value beyond the long range all give 0; a sign is kept,
            // so " -5 " gives -5.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
