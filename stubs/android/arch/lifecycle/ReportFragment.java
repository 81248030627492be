/* Stand-in for the android.arch.lifecycle class of the same name, which the registry does not serve: only the members the support library 28 calls. */
package android.arch.lifecycle;

import android.app.Activity;

/**
 * Not a Fragment here, unlike the library class.
 */
public class ReportFragment {
    /** The activities here report their own lifecycle through LifecycleRegistry; nothing to inject. */
    public static void injectIfNeededIn(Activity activity) {
    }
}
