/*
 * Data holder for the unlock dialog that adds lock, source, trace route and ad fields to the
 * dialog scene data.
 */
package com.pelvorix.android.pop.app.unlock.info;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.statistics.TraceRoute;

/**
 * Unlock dialog data: the lock it offers to release, where the request came from and the trace
 * route reported with a purchase. Sent to the dialog activity as a Serializable extra.
 */
public class InfoUnlockDialog extends InfoShowSceneDialog {
    public String lock_Id;
    public String from;
    public TraceRoute mRoute;
    public boolean isShowLater;
    /**
     * Line under the button telling how the unlock is paid for.
     */
    public String ad_type_msg;
    /**
     * Ad type reported with the show event; null when none is known.
     */
    public String adType;

    /**
     * Returns the field as it is, so the result is null when no route was set.
     */
    public TraceRoute getRoute() {
        return mRoute;
    }
}
