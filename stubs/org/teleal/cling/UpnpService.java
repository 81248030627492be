/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): no network stack,
   devices are those added to the registry, and actions go straight to the device's service. */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;

/**
 * Unlike Cling's interface, this one has no getRouter.
 */
public interface UpnpService {
    UpnpServiceConfiguration getConfiguration();

    ProtocolFactory getProtocolFactory();

    Registry getRegistry();

    ControlPoint getControlPoint();

    void shutdown();
}
