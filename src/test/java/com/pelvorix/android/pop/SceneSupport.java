/*
 * Test helpers for the scene tests. reset() empties the static singleton fields by reflection so
 * each test starts the app's engine afresh, and sceneConfig() builds config JSON for the loopback
 * server. The wait helpers advance Robolectric's main looper clock and also sleep for real, so
 * background fetches and scans can finish between polls. After a wait helper returns, a test reads
 * started activities, dialogs and views from the shadows.
 */
package com.pelvorix.android.pop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.pelvorix.android.pop.app.unlock.UnlockPopupManager;
import com.pelvorix.android.pop.app.unlock.UnlockController;

import app.analysis.LandingSceneNotifier;
import app.analysis.LockDatabaseHelper;
import app.analysis.LockManager;
import app.analysis.LogManager;
import app.analysis.NewFileNotifier;
import app.analysis.SdcardNotificationManager;
import app.analysis.NewFileNotifyManager;
import app.analysis.RemoteConfigLoader;
import app.analysis.SceneManager;
import app.analysis.SceneNotificationFactory;

/** Scene test helpers: fresh engine singletons, configs in the server's format, waiting for fetches. */
final class SceneSupport {
    private SceneSupport() {
    }

    /**
     * Drops the singletons that hold groups, listeners, receivers, settings or the context of an
     * earlier test's app.
     */
    static void reset() throws Exception {
        // Runs first because the premium state also holds a singleton that the clears below would
        // leave in place.
        PremiumSupport.reset();
        clear(SceneManager.class, "instance");
        clear(LogManager.class, "instance");
        clear(NewFileNotifyManager.class, "instance");
        clear(NewFileNotifier.class, "instance");
        clear(UnlockPopupManager.class, "instance");
        clear(FeatureSettings.class, "instance");
        clear(PrefsManager.class, "instance");
        clear(PreferenceStore.class, "instance");
        clear(AppPreferences.class, "instance");
        clear(SdcardNotificationManager.class, "instance");
        clear(AppSettings.class, "instance");
        clear(LockManager.class, "instance");
        clear(LockDatabaseHelper.class, "instance");
        clear(UnlockController.class, "instance");
        clear(LandingSceneNotifier.class, "instance");
        clear(SceneNotificationFactory.class, "instance");
        // The app's start registered the locks on the singletons just dropped; register them anew.
        UnlockController.getInstance().init();
    }

    /**
     * The field must be static and non-final. A wrong name throws NoSuchFieldException, which
     * fails the test's setup and does not skip the field.
     */
    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The receiver is null because the field is static. The next getInstance() call builds a
        // new object.
        f.set(null, null);
    }

    /** One scene config, every rule open: whole day, no daily cap, no new-user guard, 24 h interval. */
    static String sceneConfig(String name, String key, int priority, String user) {
        // The user argument must be a JSON object text that starts with '{'. Its first character
        // is dropped and its closing '}' ends userConfig. For example, "{}" has length 2, so no
        // comma is added and the result ends in "\"showTimes\":-1}". "{\"a\":1}" gives
        // "...-1,\"a\":1}".
        String userConfig = "{\"mode\":1,\"style\":\"01\",\"showTimes\":-1" + (user.length() > 2 ? "," : "")
                + user.substring(1);
        // The same userConfig serves both newUser and oldUser, so a test gets the same outcome
        // whatever the install age. The only "priority" key sits in the scene entry, so tests can
        // insert extra scene fields with a replace on it.
        return "{\"name\":\"" + name + "\",\"enable\":true,\"datas\":{"
                + "\"common\":{\"mode\":1,\"newUserStandard\":14,\"newUserGuard\":0,\"showTimesPerDay\":-1,\"timeInterval\":24},"
                + "\"scenes\":{\"" + key + "\":{\"mode\":1,\"priority\":" + priority + ",\"timeInterval\":24,"
                + "\"newUser\":" + userConfig + ",\"oldUser\":" + userConfig + "}}}}";
    }

    /** Waits until the loader of that name has fetched and stored its config from the server. */
    static void waitForConfig(String name) {
        // Up to 3000 rounds of idling plus a 20 ms sleep. The check is the presence of the
        // "data_<name>" key, which is also the key a test can preset to mimic an earlier fetch.
        for (int i = 0; i < 3000; i++) {
            StartPath.idle();
            if (RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME,
                    Context.MODE_PRIVATE).contains("data_" + name)) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError(name + " was not fetched");
    }

    /**
     * Lets time pass in steps until an activity of the given type was started from the given one,
     * then starts it.
     */
    static Activity waitUntilStarted(Activity from, Class<? extends Activity> type, Duration step) {
        // Each of the up to 200 rounds advances the looper clock by step. Then it drains every
        // started intent. Intents for other activities are consumed and lost, so a later lookup
        // cannot find them.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    // setup() runs the activity through create, start and resume with the matching
                    // intent, so the caller gets a shown screen.
                    return Robolectric.buildActivity(type, next).setup().get();
                }
            }
            sleep(20);
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The next activity started from the context (an activity or the application) of that class. */
    static Intent nextStarted(Context from, String className) {
        // Reads only intents already queued and never idles. Non-matching or component-less
        // intents are discarded until a match appears or the queue runs out.
        Intent next;
        do {
            next = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                    : shadowOf((android.app.Application) from).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !className.equals(next.getComponent().getClassName())));
        if (next == null) {
            throw new AssertionError(className + " was not started");
        }
        return next;
    }

    /** The first view of that type in the tree, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // Pre-order: the root itself is tested before its children, and the first match in child
        // order wins. Returns null when nothing in the tree matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app was installed just now: its new-user periods run. */
    static void freshInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Edits the shadow package manager's stored info, so later reads of firstInstallTime see
        // the current time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
    }

    /** A file of that size on the storage, written now. */
    static File newFile(String path, int size) throws IOException {
        // The path is relative to the shadow external storage. An existing file is overwritten,
        // and its content is size zero bytes.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Polls the main looper, letting 50 ms pass each time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The condition is tested only after each idle, so it always gets at least one 50 ms
        // advance. 3000 tries allow about 150 s of looper time.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
