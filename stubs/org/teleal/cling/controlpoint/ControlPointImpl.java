/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   runs searches, actions and subscriptions on the configuration's executor. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;

public class ControlPointImpl implements ControlPoint {
    private final UpnpServiceConfiguration configuration;
    private final ProtocolFactory protocolFactory;
    private final Registry registry;

    public ControlPointImpl(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Registry registry) {
        this.configuration = configuration;
        this.protocolFactory = protocolFactory;
        this.registry = registry;
    }

    public UpnpServiceConfiguration getConfiguration() {
        return configuration;
    }

    public ProtocolFactory getProtocolFactory() {
        return protocolFactory;
    }

    public Registry getRegistry() {
        return registry;
    }

    /** Searches for all devices. */
    public void search(int mxSeconds) {
        search(new UpnpHeader("ssdp:all"), mxSeconds);
    }

    public void search(UpnpHeader searchType, int mxSeconds) {
        getConfiguration().getAsyncProtocolExecutor().execute(getProtocolFactory().createSendingSearch(searchType, mxSeconds));
    }

    public void execute(ActionCallback callback) {
        callback.setControlPoint(this);
        getConfiguration().getAsyncProtocolExecutor().execute(callback);
    }

    public void execute(SubscriptionCallback callback) {
        callback.setControlPoint(this);
        getConfiguration().getAsyncProtocolExecutor().execute(callback);
    }
}
