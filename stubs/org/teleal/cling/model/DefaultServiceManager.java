/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   creates the implementation on first use. */
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public class DefaultServiceManager<T> implements ServiceManager<T> {
    protected final LocalService<T> service;
    private T implementation;

    public DefaultServiceManager(LocalService<T> service) {
        this.service = service;
    }

    public synchronized T getImplementation() {
        if (implementation == null) {
            try {
                implementation = createServiceInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return implementation;
    }

    protected T createServiceInstance() throws Exception {
        // Always throws, whereas Cling instantiates the class given to its constructor; subclasses
        // override it.
        throw new IllegalStateException("No implementation for " + service.getServiceType().getType());
    }
}
