/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   holds the devices added to it and tells its listeners, on the caller's thread. */
package org.teleal.cling.registry;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
    private final UpnpService upnpService;
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UDN, RemoteDevice> remoteDevices = new ConcurrentHashMap<>();
    private final Map<UDN, LocalDevice> localDevices = new ConcurrentHashMap<>();

    public Registry(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public UpnpService getUpnpService() {
        return upnpService;
    }

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    /** A device already known by its UDN is updated, any other is added. */
    public void addDevice(RemoteDevice device) {
        boolean known = remoteDevices.put(device.getIdentity().getUdn(), device) != null;
        for (RegistryListener l : listeners) {
            if (known) {
                l.remoteDeviceUpdated(this, device);
            } else {
                l.remoteDeviceAdded(this, device);
            }
        }
    }

    public void addDevice(LocalDevice device) {
        // The device is only stored and reported to listeners; Cling also advertises a local
        // device on the network.
        localDevices.put(device.getIdentity().getUdn(), device);
        for (RegistryListener l : listeners) {
            l.localDeviceAdded(this, device);
        }
    }

    public boolean removeDevice(RemoteDevice device) {
        if (remoteDevices.remove(device.getIdentity().getUdn()) == null) {
            return false;
        }
        for (RegistryListener l : listeners) {
            l.remoteDeviceRemoved(this, device);
        }
        return true;
    }

    public boolean removeDevice(LocalDevice device) {
        // Nothing is sent to the network on removal, whereas Cling announces that a local device
        // is leaving.
        if (localDevices.remove(device.getIdentity().getUdn()) == null) {
            return false;
        }
        for (RegistryListener l : listeners) {
            l.localDeviceRemoved(this, device);
        }
        return true;
    }

    public void removeAllRemoteDevices() {
        for (RemoteDevice device : new ArrayList<>(remoteDevices.values())) {
            removeDevice(device);
        }
    }

    public Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<>(remoteDevices.values());
    }

    public Collection<LocalDevice> getLocalDevices() {
        return new ArrayList<>(localDevices.values());
    }

    /** The device with that UDN (local ones first); this registry holds root devices only. */
    public Device getDevice(UDN udn, boolean rootOnly) {
        Device device = localDevices.get(udn);
        return device != null ? device : remoteDevices.get(udn);
    }

    public void shutdown() {
        for (RegistryListener l : listeners) {
            l.beforeShutdown(this);
        }
        remoteDevices.clear();
        localDevices.clear();
        for (RegistryListener l : listeners) {
            l.afterShutdown();
        }
    }
}
