/* Stand-in for the android.arch.lifecycle class of the same name, which the registry does not serve: only the members the support library 28 calls. */
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
