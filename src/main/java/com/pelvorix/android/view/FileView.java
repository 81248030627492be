/*
 * Lets the scan code reach the scan manager and push the size of the checked items back to the
 * page for display.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.cleaner.scandisk.ScanDiskManager;

/**
 * A view of the junk scan's result that shows what the checked items come to.
 */
public interface FileView {
    ScanDiskManager getResult();

    /** The checked items' size changed. */
    void updateSummary(long selectedSize);
}
