/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a service of a device, which runs the actions sent to it. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.ServiceType;

public abstract class Service {
    private final ServiceType serviceType;
    private Device<?> device;

    protected Service(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public Device<?> getDevice() {
        return device;
    }

    void setDevice(Device<?> device) {
        this.device = device;
    }

    /** Runs the action, filling in its output; throws when it fails. */
    public abstract void invoke(ActionInvocation invocation) throws Exception;
}
