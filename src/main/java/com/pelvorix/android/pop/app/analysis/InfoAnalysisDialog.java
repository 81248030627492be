/*
 * Declares only the three free-space figures a dialog shows; all behaviour comes from
 * InfoShowSceneDialog.
 */
package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

/**
 * Free-space dialog data. Sizes are in bytes; availableSize is saved as the new baseline when the
 * dialog is clicked.
 */
public class InfoAnalysisDialog extends InfoShowSceneDialog {
    public long availableSize;
    public int cutDownPercent;
    public long cutDownSize;
}
