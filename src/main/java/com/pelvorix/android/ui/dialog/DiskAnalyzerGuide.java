/*
 * Starts an analysis of the primary storage's root path with no item filter, tagging the request
 * with the source string of a tab click.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisItemFilter;

/**
 * The disk analyzer button of the window tabs: analyses the primary storage.
 */
public class DiskAnalyzerGuide {

    public void openDiskAnalyzer(Activity activity) {
        AnalysisCtrl.getInstance().startAnalysis(AppContext.getSdcardPath(), (AnalysisItemFilter) null,
                "analyze_tab_click");
    }
}
