package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The spinner of the junk scan's header: it turns while the scan runs.
 */
public class ScanProgressView extends ProgressBar {

    public ScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startProgress() {
        setVisibility(View.VISIBLE);
    }

    /** The bar goes back to its start. */
    public void resetProgress() {
        setProgress(0);
    }

    public void finishProgress() {
        setVisibility(View.GONE);
    }
}
