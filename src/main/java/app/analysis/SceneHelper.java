/*
 * Static helpers that scenes use to get a context, to resolve string resources through the
 * application instance, and to log under one tag.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.util.AppLog;

/**
 * Context and string helpers for scenes.
 */
public class SceneHelper {
    /**
     * The flag scenes get from show() tells whether the app is in the foreground. In the
     * foreground the top activity is used, so dialogs open over it; otherwise, or when no
     * activity is tracked, the application context.
     */
    public static Context getContext(boolean foreground) {
        if (foreground) {
            Activity top = BaseActivity.getTopActivity();
            // A top activity that is finishing is passed over in favour of the application
            // context.
            if (top != null && !top.isFinishing()) {
                return top;
            }
        }
        return FexApplication.getInstance();
    }

    public static String getString(int resId) {
        return FexApplication.getInstance().getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        // The arguments fill the resource's format placeholders, as Context.getString does.
        return FexApplication.getInstance().getString(resId, args);
    }

    /** Logs a scene message under the scene tag. */
    public static void log(String msg) {
        AppLog.logWarn("Scene", msg);
    }
}
