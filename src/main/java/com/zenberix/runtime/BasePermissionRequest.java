/*
 * Chooses and drives one permission flow. Builder turns a map of permission names to message ids
 * into a single concrete request, hands it the message id and the callback, and returns it. The
 * caller starts the flow with request() and passes the host activity's onActivityResult and
 * onRequestPermissionsResult calls through to it. The defaults here answer false, so only a
 * subclass that overrides them can claim an event, and cleanup is left to each subclass's
 * release().
 */
package com.zenberix.runtime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Common base for one permission flow; the host activity forwards its result callbacks here, and a
 * true return means the event was handled.
 */
public abstract class BasePermissionRequest {

    public abstract void request();

    /**
     * Only the special-permission requests use a message id, so the base version ignores it.
     */
    public void setMessageId(int messageId) {

    }

    public abstract void setCallback(PermissionCallback callback);

    /**
     * Each flow needs a distinct request code, so onActivityResult can tell its own return apart
     * from others.
     */
    int overlayRequestCode = 101;

    /**
     * 101, 102 and 103 are distinct, so no two flows share a code. The fields are package-private
     * and not final, so classes in this package can read or change them.
     */
    int writeSettingsRequestCode = 102;

    int settingsRequestCode = 103;

    /**
     * Answers false by default, so an activity result that no subclass claims stays with the host.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public abstract void release();

    public static class Builder {

        private Activity activity;

        private HashMap<String, Integer> permissions;

        private PermissionCallback callback;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The constructor is private, so create is the only way to get a Builder; the activity is
         * kept for the request that build makes.
         */
        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        /**
         * The map is stored as given, not copied, so changes made to it before build() still
         * count.
         */
        public Builder setPermissions(HashMap<String, Integer> permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Special permissions win: when the map holds SYSTEM_ALERT_WINDOW, only that one is
         * requested and the other entries are ignored, and WRITE_SETTINGS comes next; otherwise
         * every entry goes through the runtime flow. The map must not be null.
         */
        public BasePermissionRequest build() {
            BasePermissionRequest request;
            if (permissions.containsKey(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                request =  new OverlayPermissionRequest(activity);
                // get() returns an Integer that is unboxed here, so a null value for the key
                // throws; the value 0 picks the default message.
                request.setMessageId(permissions.get(Manifest.permission.SYSTEM_ALERT_WINDOW));
            } else if (permissions.containsKey(Manifest.permission.WRITE_SETTINGS)) {
                request = new WriteSettingsPermissionRequest(activity);
                request.setMessageId(permissions.get(Manifest.permission.WRITE_SETTINGS));
            } else {
                request = new NormalPermissionRequest(activity, permissions);
            }
            request.setCallback(callback);
            return request;
        }
    }
}
