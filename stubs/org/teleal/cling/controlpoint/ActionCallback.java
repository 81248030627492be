/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   runs one action on its service: a local service calls the method bound to it, a remote one
   takes it in. Then success or failure is called. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;

public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    public void run() {
        try {
            actionInvocation.getService().invoke(actionInvocation);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            actionInvocation.setFailure(cause);
            failure(actionInvocation, String.valueOf(cause.getMessage()));
            return;
        }
        success(actionInvocation);
    }

    public abstract void success(ActionInvocation invocation);

    /**
     * Cling's failure also takes the response operation, between the invocation and the message.
     */
    public abstract void failure(ActionInvocation invocation, String defaultMsg);
}
