/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): a standard service type. */
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {
    public UDAServiceType(String type) {
        super("schemas-upnp-org", type);
    }
}
