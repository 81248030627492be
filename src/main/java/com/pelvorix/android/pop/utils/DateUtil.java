/*
 * Works out how long ago the app was first installed and whether that age is still under a given
 * length. Every public check goes through isWithinPeriod, which reads the install time again on
 * each call, so an answer changes as the clock moves on.
 */
package com.pelvorix.android.pop.utils;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;

/**
 * Periods counted from the app's first install on this device.
 */
public class DateUtil {
    /**
     * Milliseconds in an hour (3,600,000). The hour-based checks multiply by it, so 48 hours gives
     * 172,800,000 ms.
     */
    private static final long MS_PER_HOUR = 60L * 60 * 1000;

    /** First install time from the package manager, or 0 when it cannot be read. */
    public static long getInstallTime() {
        try {
            Context context = FexApplication.getInstance();
            // firstInstallTime stays the same when the app is updated, so every period counts from
            // the first install, not from the latest update.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True while less than periodMs has passed since the install. An unknown install time, or a
     * period of 0 or less, gives false.
     */
    public static boolean isWithinPeriod(long periodMs) {
        long installed = getInstallTime();
        if (installed <= 0 || periodMs <= 0) {
            return false;
        }
        // If the clock is set to a time before the install, passed is negative, and the check
        // below answers false instead of counting that as inside the period.
        long passed = System.currentTimeMillis() - installed;
        return passed >= 0 && passed < periodMs;
    }

    /** The one-time home guide is due from the day after the install on. */
    public static boolean isGuideDue(Context context) {
        // The period is 24 hours, or 86,400,000 ms. An install 3 hours ago is inside it, so the
        // guide is not due yet; an install 30 hours ago is outside it, so the guide is due. An
        // unknown install time also makes the guide due, because isWithinPeriod answers false.
        return !isWithinPeriod(24 * MS_PER_HOUR);
    }

    /** The user still counts as new: within newUserMs of the install. */
    public static boolean isWithinNewUserPeriod(long newUserMs) {
        return isWithinPeriod(newUserMs);
    }

    /** Within the guard time (ms) after the install, when scenes stay quiet. */
    public static boolean isWithinGuardPeriod(long guardMs) {
        return isWithinPeriod(guardMs);
    }

    /** Within the given hours after the install, when no open-screen ad is shown. */
    public static boolean isInProtectTime(int hours) {
        // An int number of hours times the long constant is worked out in long, so a large hour
        // count does not overflow. Zero or negative hours give false.
        return isWithinPeriod(hours * MS_PER_HOUR);
    }

    /** Within the given hours after the install, when the premium splash is not shown. */
    public static boolean isInNewUserProtection(int hours) {
        return isWithinPeriod(hours * MS_PER_HOUR);
    }
}
