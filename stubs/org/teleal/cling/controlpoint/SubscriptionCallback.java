/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a subscription to a service's events, run by the control point. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.meta.Service;

public abstract class SubscriptionCallback implements Runnable {
    protected final Service service;
    protected ControlPoint controlPoint;

    protected SubscriptionCallback(Service service) {
        this.service = service;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }
}
