/* Stand-in for the android.arch.lifecycle class of the same name, which the registry does not serve: only the members the support library 28 calls. */
package android.arch.lifecycle;

/** The LiveData that the support library's fragments set; Fragment hands it out as LiveData. */
public class MutableLiveData<T> extends LiveData<T> {
}
