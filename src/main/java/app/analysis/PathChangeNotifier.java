/*
 * A single shared instance keeps listeners in a CopyOnWriteArrayList, so they can be added or
 * removed from any thread while the main thread walks the list. Each notifyChanged call posts one
 * runnable to the main thread through ThreadPools.
 */
package app.analysis;

import com.pelvorix.android.util.ThreadPools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells views that show a folder when a task has changed what is in it, so they can reload. Call
 * notifyChanged from any thread; listeners are told on the main thread.
 */
public class PathChangeNotifier {

    /**
     * Told that the content of a folder changed.
     */
    public interface Listener {
        void onPathChanged(String path);
    }

    private static PathChangeNotifier sInstance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static synchronized PathChangeNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new PathChangeNotifier();
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        // The contains check stops a listener from being added twice and then told twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The folder at path (a full path, without a trailing "/") changed.
     */
    public void notifyChanged(final String path) {
        // Nothing is posted when no listener is registered at call time; the list is read only
        // when the runnable runs, so a listener removed before then is not told.
        if (path == null || listeners.isEmpty()) {
            return;
        }
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPathChanged(path);
                }
            }
        });
    }
}
