/*
 * Sends MENU key presses to an AppCompat activity before its window's own callback handles them.
 * Reflection reads the activity delegate's private "mWindow" field. The window's existing callback
 * is then wrapped in a MenuKeyCallback. Only the MENU key is diverted, and only while the activity
 * is still reachable; every other event goes straight to the wrapped callback.
 */
package app.analysis;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class MenuKeyInstaller {

    /**
     * The new instance is not stored, but the inner callback installed on the window keeps it
     * reachable as its outer instance.
     */
    public static void install(AppCompatActivity activity) {
        new MenuKeyInstaller(activity);
    }

    private MenuKeyInstaller(AppCompatActivity activity) {
        try {
            AppCompatDelegate delegate = activity.getDelegate();
            Field windowField;
            Class clazz = delegate.getClass();
            // Look up the delegate's private window field through its class hierarchy.
            do {
                try {
                    // getDeclaredField sees only fields declared by this exact class, not
                    // inherited ones, so the loop climbs superclasses until one declares the
                    // field.
                    windowField = clazz.getDeclaredField("mWindow");
                } catch (NoSuchFieldException e) {
                    windowField = null;
                }
                if (windowField != null) {
                    break;
                }
            } while ((clazz = clazz.getSuperclass()) != null);

            // If no class in the delegate's hierarchy declares the field, the window is left
            // untouched and nothing is installed.
            if (windowField == null) {
                return;
            }
            // The field is private, so without this the read below throws IllegalAccessException.
            windowField.setAccessible(true);
            Window window = (Window) windowField.get(delegate);
            Window.Callback callback = window.getCallback();
            // This check stops a repeated install from wrapping the window's callback twice.
            if (!(callback instanceof MenuKeyCallback)) {
                window.setCallback(new MenuKeyCallback(callback, activity));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // Hands menu key events to the activity before the wrapped callback sees them.
    private class MenuKeyCallback extends WindowCallbackWrapper {
        /**
         * A weak reference means the wrapper does not keep the activity reachable; once it is
         * collected, every event passes straight through.
         */
        private WeakReference<AppCompatActivity> activityRef;

        public MenuKeyCallback(Window.Callback wrapped, AppCompatActivity activity) {
            super(wrapped);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            AppCompatActivity activity = activityRef.get();
            if (activity != null) {
                // Only the MENU key goes to the activity; if the activity returns true, the
                // wrapped callback never sees the event.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (activity.dispatchKeyEvent(event)) {
                        return true;
                    }
                }
            }
            // Other keys, MENU presses the activity did not consume, and all events after the
            // activity is gone reach the original callback.
            return super.dispatchKeyEvent(event);
        }
    }
}
