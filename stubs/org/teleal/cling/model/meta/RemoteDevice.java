/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a device found on the network (here: one added to the registry). */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDADeviceType;

public class RemoteDevice extends Device<RemoteService> {
    public RemoteDevice(DeviceIdentity identity, UDADeviceType type, DeviceDetails details, RemoteService... services) {
        super(identity, type, details, services);
    }
}
