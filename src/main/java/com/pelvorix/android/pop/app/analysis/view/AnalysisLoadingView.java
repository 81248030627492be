/*
 * A progress bar that only toggles its visibility; stopLoading uses INVISIBLE, so the bar keeps
 * its space and the layout around it doesn't shift.
 */
package com.pelvorix.android.pop.app.analysis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The mark of the analysis page that shows while an analysis runs.
 */
public class AnalysisLoadingView extends ProgressBar {
    public AnalysisLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        setVisibility(View.INVISIBLE);
    }
}
