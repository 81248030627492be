/* Stand-in for the Cling UPnP class of the same name (the registry does not serve Cling): a plain holder of what the app reads from a discovered device. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceType;

import java.util.List;

public class RemoteDevice {
    private final DeviceDetails details;
    private final List<ServiceType> serviceTypes;

    public RemoteDevice(DeviceDetails details, List<ServiceType> serviceTypes) {
        this.details = details;
        this.serviceTypes = serviceTypes;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** The device's service of that type, or null when it offers none. */
    public ServiceType findService(ServiceType type) {
        for (ServiceType t : serviceTypes) {
            if (t.equals(type)) {
                return t;
            }
        }
        return null;
    }
}
