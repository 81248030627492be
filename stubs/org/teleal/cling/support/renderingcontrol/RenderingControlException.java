/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a failed RenderingControl action, with its UPnP error code. */
package org.teleal.cling.support.renderingcontrol;

import org.teleal.cling.model.types.ErrorCode;

/**
 * Extends Exception directly, while Cling's class extends ActionException.
 */
public class RenderingControlException extends Exception {
    private final int errorCode;

    public RenderingControlException(RenderingControlErrorCode code) {
        this(code, code.getDescription());
    }

    public RenderingControlException(RenderingControlErrorCode code, String message) {
        super(message);
        errorCode = code.getCode();
    }

    public RenderingControlException(ErrorCode code, String message) {
        super(message);
        errorCode = code.getCode();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
