/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a standard device type and version, such as MediaRenderer 1. */
package org.teleal.cling.model.types;

public class UDADeviceType {
    private final String type;
    private final int version;

    public UDADeviceType(String type, int version) {
        this.type = type;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "urn:schemas-upnp-org:device:" + type + ":" + version;
    }
}
