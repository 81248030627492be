/* Stand-in for the Cling UPnP class of the same name (the registry does not serve Cling): a plain holder of what the app reads from a discovered device. */
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {
    public UDAServiceType(String type) {
        super("schemas-upnp-org", type);
    }
}
