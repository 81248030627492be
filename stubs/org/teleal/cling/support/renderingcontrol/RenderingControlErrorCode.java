/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   the RenderingControl action errors. */
package org.teleal.cling.support.renderingcontrol;

public enum RenderingControlErrorCode {
    INVALID_CHANNEL(701, "Invalid channel"),
    INVALID_INSTANCE_ID(702, "Invalid instance ID");

    private final int code;
    private final String description;

    RenderingControlErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
