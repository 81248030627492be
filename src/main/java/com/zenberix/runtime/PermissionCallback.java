package com.zenberix.runtime;

/**
 * Callback of permission requesting result, all required permissions can be got at the same time in this callback,
 * and it only be executed once after the requesting action finished.
 */
public abstract class PermissionCallback {
    /**
     * Shared callback that ignores the result.
     */
    public static final PermissionCallback DEFAULT = new PermissionCallback() {

        @Override
        public void onResult(boolean allGranted) {

        }
    };

    /**
     * Called when the requesting action finished.
     *
     * @param allGranted if all the request permissions are granted
     */
    public abstract void onResult(boolean allGranted);

    /**
     * Optional hook, empty by default: called when the user is sent on to a settings screen to
     * grant a special permission.
     */
    public void onRequest() {

    }
}
