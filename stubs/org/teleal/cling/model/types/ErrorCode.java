/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   the UPnP action error codes that the app raises. */
package org.teleal.cling.model.types;

/**
 * Cling's enum has more codes, each with a description; only these four exist here.
 */
public enum ErrorCode {
    INVALID_ACTION(401),
    INVALID_ARGS(402),
    ACTION_FAILED(501),
    ARGUMENT_VALUE_INVALID(600);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
