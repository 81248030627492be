/*
 * Declares the two outcomes a permission flow reports. Subclasses must implement onGranted and
 * onDenied and may override onRationale, which otherwise does nothing. NOOP is one shared instance
 * with no state, for places where a callback is required but no answer is wanted.
 */
package com.zenberix.runtime;

/**
 * Callback of permission requesting result, all required permissions can be got at the same time in this callback,
 * and it only be executed once after the requesting action finished.
 */
public abstract class PermissionGrantCallback {
    /**
     * Shared callback that ignores both outcomes.
     */
    public static final PermissionGrantCallback NOOP = new PermissionGrantCallback() {
        @Override
        public void onDenied() {

        }

        @Override
        public void onGranted() {

        }
    };

    /**
     * Called when all the request permissions are granted.
     */
    public abstract void onGranted();

    /**
     * Called when at least one requested permission is refused.
     */
    public abstract void onDenied();

    /**
     * Optional hook, empty by default: called when the user is sent on to a settings screen to
     * grant a special permission, so the caller may explain why it is needed.
     */
    public void onRationale() {

    }
}
