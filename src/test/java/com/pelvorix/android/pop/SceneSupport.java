package com.pelvorix.android.pop;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.analysis.LogManager;
import app.analysis.RemoteConfigLoader;
import app.analysis.SceneManager;

/** Scene test helpers: fresh engine singletons, configs in the server's format, waiting for fetches. */
final class SceneSupport {
    private SceneSupport() {
    }

    /** Drops the singletons that hold groups, listeners and receivers of an earlier test's app. */
    static void reset() throws Exception {
        clear(SceneManager.class, "instance");
        clear(LogManager.class, "instance");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** One scene config, every rule open: whole day, no daily cap, no new-user guard, 24 h interval. */
    static String sceneConfig(String name, String key, int priority, String user) {
        String userConfig = "{\"mode\":1,\"style\":\"01\",\"showTimes\":-1," + user.substring(1);
        return "{\"name\":\"" + name + "\",\"enable\":true,\"datas\":{"
                + "\"common\":{\"mode\":1,\"newUserStandard\":14,\"newUserGuard\":0,\"showTimesPerDay\":-1,\"timeInterval\":24},"
                + "\"scenes\":{\"" + key + "\":{\"mode\":1,\"priority\":" + priority + ",\"timeInterval\":24,"
                + "\"newUser\":" + userConfig + ",\"oldUser\":" + userConfig + "}}}}";
    }

    /** Waits until the loader of that name has fetched and stored its config from the server. */
    static void waitForConfig(String name) {
        for (int i = 0; i < 500; i++) {
            StartPath.idle();
            if (RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME,
                    Context.MODE_PRIVATE).contains("data_" + name)) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError(name + " was not fetched");
    }

    /** Polls the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            StartPath.idle();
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
            throw new AssertionError(e);
        }
    }
}
