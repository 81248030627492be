/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): no network stack,
   it builds the protocol factory, registry, router and control point from a configuration. */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class UpnpServiceImpl implements UpnpService {
    protected final UpnpServiceConfiguration configuration;
    protected final ProtocolFactory protocolFactory;
    protected final Registry registry;
    protected final Router router;
    protected final ControlPoint controlPoint;

    public UpnpServiceImpl(UpnpServiceConfiguration configuration) {
        this.configuration = configuration;
        protocolFactory = new ProtocolFactory(this);
        registry = new Registry(this);
        router = createRouter(protocolFactory, registry);
        controlPoint = createControlPoint(protocolFactory, registry);
    }

    protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
        // Gives null in this stub, so the service has no router unless a subclass overrides this;
        // Cling's own implementation builds a router from the configuration and protocol factory.
        return null;
    }

    protected ControlPoint createControlPoint(ProtocolFactory protocolFactory, Registry registry) {
        return new ControlPointImpl(getConfiguration(), protocolFactory, registry);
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

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public Router getRouter() {
        return router;
    }

    public void shutdown() {
        registry.shutdown();
        if (router != null) {
            router.disable();
        }
    }
}
