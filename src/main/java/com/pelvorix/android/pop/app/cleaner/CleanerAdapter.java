package com.pelvorix.android.pop.app.cleaner;

/**
 * Adapter of the cleaner's result cards; the share card fills its summary with the count given
 * here.
 */
public interface CleanerAdapter {

    /**
     * The amount the user has just cleaned, shown in the share card's summary.
     */
    long getShareableCount();
}
