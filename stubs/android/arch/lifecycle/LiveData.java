/* Stand-in for the android.arch.lifecycle class of the same name, which the registry does not serve: only the members the support library 28 calls. */
package android.arch.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiveData<T> {
    private final Map<Observer<T>, LifecycleOwner> observers = new LinkedHashMap<>();

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        observers.put(observer, owner);
    }

    public void removeObserver(Observer<T> observer) {
        observers.remove(observer);
    }

    /**
     * Unlike the library, the value is not kept, so an observer that starts later never receives
     * it.
     */
    public void setValue(T value) {
        for (Map.Entry<Observer<T>, LifecycleOwner> e : new LinkedHashMap<>(observers).entrySet()) {
            if (e.getValue().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                e.getKey().onChanged(value);
            }
        }
    }
}
