/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a device this program publishes, with its icon and local services. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDADeviceType;

public class LocalDevice extends Device<LocalService> {
    private final Icon icon;

    public LocalDevice(DeviceIdentity identity, UDADeviceType type, DeviceDetails details, Icon icon, LocalService[] services) {
        super(identity, type, details, services);
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }
}
