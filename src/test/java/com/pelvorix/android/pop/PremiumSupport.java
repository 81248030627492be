/*
 * Static helpers the premium tests share. reset puts singletons and stores back into the state of
 * a fresh process, and installPlayStore registers the store package with the shadow package
 * manager. waitFor polls the main looper, and events reads the statistics log.
 */
package com.pelvorix.android.pop;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.b;
import com.android.billingclient.api.f;

import com.zenberix.runtime.PermissionState;

import app.analysis.PremiumManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Helpers of the premium tests: the store's state, the device's Play Store and the event log. */
final class PremiumSupport {
    private PremiumSupport() {
    }

    /** A new process: the permission flow has not run, the store is empty, premium is read again. */
    static void reset() throws Exception {
        PermissionState.getInstance().setState(-1);
        // The settings objects outlive a test: they are pointed at this test's preferences.
        Field prefs = PreferenceStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // The single prefs field declared on PreferenceStore is cleared on all three singletons,
        // which works because each instance is a PreferenceStore.
        for (Class<?> type : new Class<?>[]{PreferenceStore.class, AppSettings.class, FeatureSettings.class}) {
            Field settings = type.getDeclaredField("instance");
            settings.setAccessible(true);
            // A singleton not yet created is skipped.
            if (settings.get(null) != null) {
                prefs.set(settings.get(null), null);
            }
        }
        b.setPurchases("subs", Collections.<f>emptyList());
        b.setPurchases("inapp", Collections.<f>emptyList());
        b.setHistory("subs", Collections.<f>emptyList());
        Field instance = PremiumManager.class.getDeclaredField("instance");
        // The static instance is cleared so that no PremiumManager from an earlier test remains.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The device has the Play Store, so the app may sell. */
    static void installPlayStore() {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        // The application info carries the same package name and is marked enabled.
        play.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // 500 rounds with 20 ms sleeps give at least 10 seconds, plus the idling time, before
        // timing out.
        for (int i = 0; i < 500; i++) {
            StartPath.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The statistics events recorded so far. */
    static String events() {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "statistics/events.log");
        try {
            // A log not yet written reads as empty, and so does a read failure, so callers simply
            // see no events.
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
