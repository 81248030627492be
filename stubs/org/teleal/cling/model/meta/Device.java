/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a device, known by its UDN, with its details and services. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDADeviceType;

public abstract class Device<S extends Service> {
    private final DeviceIdentity identity;
    private final UDADeviceType type;
    private final DeviceDetails details;
    private final S[] services;

    protected Device(DeviceIdentity identity, UDADeviceType type, DeviceDetails details, S[] services) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.services = services;
        for (S service : services) {
            if (service != null) {
                service.setDevice(this);
            }
        }
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public UDADeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public S[] getServices() {
        return services;
    }

    /** The device's service of that type, or null when it offers none. */
    public S findService(ServiceType serviceType) {
        for (S service : services) {
            if (service != null && service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }

    /** The manufacturer and model, or the friendly name when they are not given. */
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder();
        if (details != null && details.getManufacturerDetails() != null) {
            sb.append(details.getManufacturerDetails().getManufacturer());
        }
        if (details != null && details.getModelDetails() != null) {
            sb.append(sb.length() > 0 ? " " : "").append(details.getModelDetails().getModelName());
        }
        if (sb.length() == 0 && details != null) {
            sb.append(details.getFriendlyName());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && identity.getUdn().equals(((Device<?>) o).identity.getUdn());
    }

    @Override
    public int hashCode() {
        return identity.getUdn().hashCode();
    }
}
