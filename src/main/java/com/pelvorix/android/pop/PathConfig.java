/*
 * Passes the sdcard path through from AppContext, for callers that read it here.
 */
package com.pelvorix.android.pop;

/**
 * Storage paths used by the scene conditions; see {@link AppContext}.
 */
public class PathConfig {

    public static String getSdcardPath() {
        return AppContext.getSdcardPath();
    }
}
