/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   searches and runs actions and subscriptions. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;

public interface ControlPoint {
    UpnpServiceConfiguration getConfiguration();

    ProtocolFactory getProtocolFactory();

    Registry getRegistry();

    void search(int mxSeconds);

    void search(UpnpHeader searchType, int mxSeconds);

    /**
     * Cling's execute returns a Future; this one returns nothing.
     */
    void execute(ActionCallback callback);

    void execute(SubscriptionCallback callback);
}
