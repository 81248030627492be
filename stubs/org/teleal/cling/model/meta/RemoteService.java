/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a service of a device elsewhere on the network. With no network stack the device is the one
   added to the registry, and it keeps the actions it is sent, in order. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.ServiceType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteService extends Service {
    private final List<ActionInvocation> received = new CopyOnWriteArrayList<>();

    public RemoteService(ServiceType serviceType) {
        super(serviceType);
    }

    @Override
    public void invoke(ActionInvocation invocation) {
        received.add(invocation);
    }

    public List<ActionInvocation> getReceivedActions() {
        return received;
    }
}
