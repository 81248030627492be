/*
 * Builder API for permission requests. Companion.with creates a builder, and permission() collects
 * permission names with string resource ids. build picks ProxyPermissionRequester for special
 * permissions (overlay, write settings) and PermissionRequestImpl otherwise. One builder accepts
 * only one kind of permission.
 */
package com.zenberix.runtime;

import android.content.Context;

import java.util.HashMap;

public interface PermissionRequest {
    void request(PermissionGrantCallback callback);

    /**
     * Entry point for building a request: PermissionRequest.Companion.with(context).permission(...).
     */
    final class Companion {
        private Companion() {
        }

        public static PermissionRequestBuilder with(Context context) {
            return PermissionRequestBuilder.from(context);
        }
    }

    class PermissionRequestBuilder {
        private Context context;
        private HashMap<String, Integer> permissions;
        private boolean specialPermissions = false;
        /**
         * The first permission added fixes the kind for the whole builder.
         */
        private boolean firstPermission = true;

        private PermissionRequestBuilder(Context context) {
            this.context = context;
            this.permissions = new HashMap<>();
        }

        public static PermissionRequestBuilder from(Context context) {
            return new PermissionRequestBuilder(context);
        }

        public PermissionRequestBuilder permission(String permission) {
            return permission(permission, 0);
        }

        public PermissionRequestBuilder permission(String permission, int cnStringId) {
            if (firstPermission) {
                specialPermissions = PermissionChecker.isSpecialPermission(permission);
                firstPermission = false;
            }

            // Mixing kinds throws; for example, SYSTEM_ALERT_WINDOW followed by CAMERA.
            if (specialPermissions != PermissionChecker.isSpecialPermission(permission)) {
                throw new IllegalStateException("Different permission types be added"); // different permission types be added
            }

            // Ordinary permissions need a non-zero string id. permission(String) passes 0, so it
            // only succeeds for special permissions.
            if (!specialPermissions && cnStringId == 0) {
                throw new IllegalStateException("Dangerous permission, String resource ID #0x0"); // dangerous permission, not define String.
            }

            // Adding the same permission again replaces its string id.
            permissions.put(permission, cnStringId);
            return this;
        }

        public PermissionRequest build() {
            if (permissions == null) throw new IllegalStateException("Request Permissions is null , please call setPermissions to set.");

            // An empty builder leaves specialPermissions false, so it builds a
            // PermissionRequestImpl with an empty map.
            if (specialPermissions) {
                return new ProxyPermissionRequester(context, permissions);
            }

            return new PermissionRequestImpl(context, permissions);
        }

        public void request(PermissionGrantCallback callback) {
            build().request(callback);
        }
    }
}
