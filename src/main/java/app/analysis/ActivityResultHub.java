/*
 * Hands one activity result to every registered listener. Adding and removing lock the hub.
 * Dispatch copies the list under the same lock and then calls the listeners outside it, so a
 * listener may add or remove listeners while it is being told, and the change counts from the next
 * dispatch.
 */
package app.analysis;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity results passed on to registered listeners, for activities that are not BaseActivity
 * (such as the editor). Listeners may add or remove themselves while being told.
 */
public class ActivityResultHub {

    public interface Listener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public synchronized void addListener(Listener listener) {
        // Null and repeated registrations are ignored, so each listener hears a given result at
        // most once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener registered now of one result.
     */
    public void dispatch(int requestCode, int resultCode, Intent data) {
        List<Listener> copy;
        synchronized (this) {
            // This snapshot is what lets listeners change the list while the loop below runs
            // without breaking the iteration.
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.onResult(requestCode, resultCode, data);
        }
    }
}
