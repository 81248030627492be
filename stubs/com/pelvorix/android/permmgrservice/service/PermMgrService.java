package com.pelvorix.android.permmgrservice.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import app.analysis.PermissionService;

/**
 * Stand-in for the permission manager, another app, whose bound service (action
 * "ESPermMgrService") PermissionClient calls. It keeps the grants it is sent, by package and
 * permission, and lists the permissions a package requests, each with its label and whether it is
 * granted. It holds the right to manage them, so it asks the user nothing.
 */
public class PermMgrService extends Service {
    private final Set<String> grants = new HashSet<String>();

    private final PermissionService.PermissionServiceStub binder = new PermissionService.PermissionServiceStub() {
        @Override
        public boolean setEnabled(boolean enabled) {
            return true;
        }

        /** {"perms": [{"permission", "key", "name", "disable": 0 when granted}]}; null for no package. */
        @Override
        public String getValue(String packageName, String language) {
            PackageManager pm = getPackageManager();
            JSONArray perms = new JSONArray();
            try {
                String[] requested = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
                for (int i = 0; requested != null && i < requested.length; i++) {
                    perms.put(new JSONObject().put("permission", requested[i]).put("key", requested[i])
                            .put("name", label(pm, requested[i]))
                            .put("disable", PermMgrService.this.isGranted(packageName, requested[i]) ? 0 : 1));
                }
                return new JSONObject().put("perms", perms).toString();
            } catch (PackageManager.NameNotFoundException | JSONException e) {
                return null;
            }
        }

        @Override
        public void grant(String packageName, String permission) {
            synchronized (grants) {
                grants.add(packageName + "/" + permission);
            }
        }

        @Override
        public void revoke(String packageName, String permission) {
            synchronized (grants) {
                grants.remove(packageName + "/" + permission);
            }
        }

        @Override
        public boolean isGranted() {
            return true;
        }

        @Override
        public int getStatus() {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    public boolean isGranted(String packageName, String permission) {
        synchronized (grants) {
            return grants.contains(packageName + "/" + permission);
        }
    }

    private static String label(PackageManager pm, String permission) {
        try {
            return String.valueOf(pm.getPermissionInfo(permission, 0).loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return permission;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
