/*
 * Holds the process's single link to the UPnP service. init stores the application context,
 * startEngine binds DlnaUpnpService, and the binding callback stores the service, notifies
 * registered ConnectionCallbacks and attaches the registry listener that tracks remote devices.
 * state goes from -1 to 0 in init, to 1 while binding and to 2 once connected, and back to -1 on
 * disconnect. Searches and action execution do nothing while no service is stored.
 */
package com.pelvorix.dlna.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.analysis.DeviceCallback;
import app.analysis.DlnaDevice;
import app.analysis.DlnaLog;
import app.analysis.DlnaRegistryListener;
import app.analysis.DlnaUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;

public class DlnaManager {

    private int state = -1;
    private static DlnaManager instance;
    private Context context;

    private ConnectivityReceiver connectivityReceiver;
    private final DlnaRegistryListener deviceRegistry = new DlnaRegistryListener();
    /**
     * Copy-on-write, so the connection hooks can iterate this list while another thread adds a
     * callback.
     */
    private final List<ConnectionCallback> callbacks = new CopyOnWriteArrayList<ConnectionCallback>();

    private AndroidUpnpService upnpService;
    private Registry registry;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            DlnaLog.logError("DLNA onServiceConnected");
            // A failed cast or registry setup is only printed; if the cast fails, upnpService and
            // state keep their previous values.
            try {
                upnpService = (AndroidUpnpService) iBinder;
                state = 2;
                // Callbacks are notified before setupRegistry runs, so inside onConnected the
                // registry field can still be null and findDevice returns null.
                for (ConnectionCallback cb : callbacks) {
                    cb.onServiceConnected(className, iBinder);
                }
                setupRegistry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            DlnaLog.logError("DLNA onServiceDisconnected");
            // Back to -1, so init must run again before startEngine stops throwing.
            state = -1;
            for (ConnectionCallback cb : callbacks) {
                cb.onServiceDisconnected(className);
            }
        }
    };

    public static DlnaManager getInstance() {
        if (instance == null) {
            synchronized (DlnaManager.class) {
                if (instance == null) {
                    instance = new DlnaManager();
                }
            }
        }
        return instance;
    }

    private DlnaManager() {
    }

    /**
     * init DLNA Manager
     */
    public void init(Context context) {
        // Runs on the first call or after a disconnect; a repeat call while binding or connected
        // leaves state and context untouched.
        if (state == -1 || this.context == null) {
            this.state = 0;
            this.context = context.getApplicationContext();
            DlnaUtils.refreshNetworkInfo(this.context, true);
        }
    }

    /**
     * start DLNA Service Engine
     * if DLNA Service Engine is inited, onConnected will be called back
     */
    public void startEngine() {
        synchronized (this) {
            DlnaLog.logError("DLNA : startEngine");
            if (context == null || state == -1) {
                throw new IllegalArgumentException("please init first!!");
            }
            // Binds when no service is stored or the connection is not complete, registering a new
            // connectivity receiver each time it does so; otherwise it replays onConnected to
            // every callback, so a callback added after connecting still starts.
            if (upnpService == null || state != 2) {
                state = 1;
                context.bindService(new Intent(context, DlnaUpnpService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                connectivityReceiver = ConnectivityReceiver.register(context);
            } else {
                if (state == DlnaManager.STATE_SERVICE_CREATED) {
                    for (ConnectionCallback cb : callbacks) {
                        cb.onConnected();
                    }
                }
            }
        }

    }

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    private void setupRegistry() {
        registry = upnpService.getRegistry();
        registry.addListener(deviceRegistry);
        // Seeds the listener with devices discovered before it was attached, then searches without
        // clearing the registry.
        deviceRegistry.addDevices(registry.getRemoteDevices());
        refreshDevices(false);
    }

    public void addListener(DeviceCallback cb) {
        deviceRegistry.addCallback(cb);
    }

    public void removeListener(DeviceCallback cb) {
        deviceRegistry.removeCallback(cb);
    }

    public void addCallback(ConnectionCallback cb) {
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    public void refreshDevices(boolean needClean) {
        // With needClean, the registry's remote devices are removed before searching so stale
        // devices drop out; the search runs only while a network connection is reported, with an
        // MX wait of 2 seconds.
        if (needClean && upnpService != null) {
            upnpService.getRegistry().removeAllRemoteDevices();
        }
        if (upnpService != null) {
            if (DlnaUtils.isConnected()) {
                upnpService.getControlPoint().search(2);
            }
        }
    }

    public void resetDevices() {
        refreshDevices(true);
    }

    public List<DlnaDevice> getDevices() {
        return deviceRegistry.getDevices();
    }

    public String getLocalAddress() {
        try {
            if (upnpService != null && upnpService.get() != null) {
                // Uses the first bind address of the running stack; any failure, including an
                // empty address array, falls back to DlnaUtils.getLocalIp.
                return upnpService.get().getConfiguration().createNetworkAddressFactory().getBindAddresses()[0].getHostAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DlnaUtils.getLocalIp();
    }

    public String getDeviceName() {
        return DlnaUtils.getDeviceName();
    }

    public void execute2(ActionCallback callback) {
        if (upnpService != null) {
            upnpService.getControlPoint().execute(callback);
        }
    }

    public void addDeviceEntry(DlnaDevice dev) {
        if (deviceRegistry != null) {
            deviceRegistry.notifyDeviceUpdated(dev);
        }
    }

    public Device findDevice(String udn) {
        if (udn != null && registry != null) {
            // UDN.valueOf parses the string and the true flag limits the lookup to root devices;
            // before setupRegistry has run this returns null.
            Device remoteTarget = registry.getDevice(UDN.valueOf(udn), true);
            return remoteTarget;
        }
        return null;
    }

    public static final int STATE_PREPARED = 0;
    public static final int STATE_SERVICE_STARTING = 1;
    public static final int STATE_SERVICE_CREATED = 2;
    public static final int STATE_SERVICE_FAILED = -1;

}
