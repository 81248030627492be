/*
 * Talks to a separate permission manager app through a bound service, with a fresh binding for
 * each request. Each public method builds a ServiceConnection and calls bind, which resolves the
 * service by its action and binds it. The work then runs in onServiceConnected, through a
 * PermissionServiceProxy over the returned binder. Results reach callers only through callbacks,
 * and onServiceDisconnected does nothing.
 */
package app.analysis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.ThreadPools;

/**
 * 权限客户端
 */
public class PermissionClient {

    /**
     * Receives the string read from the service, or null when the remote call threw.
     */
    public interface StringCallback {
        void onResult(String value);
    }

    /**
     * Receives whether the service reports the permission as granted.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Returns null at once. The real value arrives later through the callback, which runs in
     * onServiceConnected on the main thread.
     */
    public static String queryPermission(String packageName, String permission, final StringCallback callback)
            throws RemoteException {
        ServiceConnection sc = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                String value = null;
                // The proxy wraps the other process's binder; each call on it is a blocking
                // transaction.
                PermissionService service = new PermissionService.PermissionServiceStub.PermissionServiceProxy(binder);
                try {
                    value = service.getValue(packageName, permission);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callback.onResult(value);
            }
        };
        bind(sc);
        return null;
    }

    /**
     * 赋予包名权限。
     */
    public static void grant(String packageName, String permission) throws RemoteException {
        // Fire and forget: a RemoteException is only printed, and the caller gets no result.
        ServiceConnection sc = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                PermissionService service = new PermissionService.PermissionServiceStub.PermissionServiceProxy(binder);
                try {
                    service.grant(packageName, permission);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        bind(sc);
    }

    /**
     * Follows the same pattern as grant but sends a revoke transaction; failures are only printed.
     */
    public static void revoke(String packageName, String permission) throws RemoteException {
        ServiceConnection sc = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                PermissionService service = new PermissionService.PermissionServiceStub.PermissionServiceProxy(binder);
                try {
                    service.revoke(packageName, permission);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        bind(sc);
    }

    /**
     * Checks the grant. When the status calls for it, calls setEnabled(false) and waits for the
     * status to settle. Either way, the result is reported on the main thread.
     */
    public static void checkPermission(final PermissionCallback callback) {
        ServiceConnection sc = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                // A new thread keeps the blocking transactions and sleeps off the main thread,
                // where onServiceConnected is called.
                new Thread() {
                    @Override
                    public void run() {
                        PermissionService service = new PermissionService.PermissionServiceStub.PermissionServiceProxy(binder);
                        try {
                            final boolean granted = service.isGranted();
                            // Already granted: report true at once and skip all status handling.
                            if (granted) {
                                ThreadPools.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(granted);
                                    }
                                });
                                return;
                            }
                            int status = service.getStatus();
                            // Only status 0 or 3 starts the wait. Any other status goes straight
                            // to the final check.
                            if (status == 0 || status == 3) {
                                service.setEnabled(false);
                                // poll the service status until it settles
                                while (true) {
                                    try {
                                        Thread.sleep(50L);
                                    } catch (InterruptedException ignored) {
                                    }
                                    status = service.getStatus();
                                    // Status 1 keeps polling every 50 ms, with no limit on the
                                    // number of rounds.
                                    if (status == 1) {
                                        continue;
                                    }
                                    // Status 2 ends polling after up to 20 checks 100 ms apart,
                                    // about two seconds in all, and stops early once the
                                    // permission is granted.
                                    if (status == 2) {
                                        for (int i = 0; i < 20; ++i) {
                                            try {
                                                Thread.sleep(100L);
                                            } catch (InterruptedException ignored) {
                                            }
                                            if (service.isGranted()) {
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    // Status 3, 4 or any other ends the polling.
                                    break;
                                }
                            }
                            // Status 3 or 4 reports false whatever isGranted says. For example, a
                            // start at 0 that settles at 2 reports the final isGranted value.
                            final boolean result = status != 3 && status != 4 && service.isGranted();
                            ThreadPools.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(result);
                                }
                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            callback.onResult(false);
                        }
                    }
                }.start();
            }
        };
        bind(sc);
    }

    /**
     * Binds the permission manager app's service, found by its action: Android 5 and later bind
     * only an Intent that names its service. With no such app the Intent stays unnamed, and the
     * bind throws IllegalArgumentException.
     */
    private static void bind(ServiceConnection sc) {
        Context context = FexApplication.getInstance();
        Intent intent = new Intent("ESPermMgrService");
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service != null) {
            // Naming the resolved package and class turns the action-only Intent into an explicit
            // one.
            intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        }
        // BIND_AUTO_CREATE starts the service if it is not already running, so the connection
        // callback can fire even when the other app is idle.
        context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }
}
