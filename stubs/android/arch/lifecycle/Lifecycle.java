/* Stand-in for the android.arch.lifecycle class of the same name, which the registry does not serve: only the members the support library 28 calls. */
package android.arch.lifecycle;

/**
 * Unlike the library class, this declares no addObserver or removeObserver.
 */
public abstract class Lifecycle {
    public abstract State getCurrentState();

    public enum Event { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY }

    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }
}
