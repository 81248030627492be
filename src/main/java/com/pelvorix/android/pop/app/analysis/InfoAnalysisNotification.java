/*
 * Adds the same three free-space figures as the dialog data to InfoShowSceneNotification, and
 * declares fields only.
 */
package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Free-space notification data, the same figures as {@link InfoAnalysisDialog}; a tap turns them
 * into a dialog.
 */
public class InfoAnalysisNotification extends InfoShowSceneNotification {
    public long availableSize;
    public int cutDownPercent;
    public long cutDownSize;
}
