/*
 * Holds only the callback interface that the cloud sign-in dialogs use to report how a sign-in
 * ended.
 */
package com.pelvorix.android.ui.pcs;

/**
 * What the cloud (pcs) sign-in dialogs (InputDialog and its kinds) tell their caller.
 */
public class PcsDialogHelper {

    /**
     * Told once how the sign-in ended; name and token are null when it failed.
     */
    public interface ResultCallback {
        void onResult(boolean success, String name, String token);
    }
}
