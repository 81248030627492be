/*
 * Two callbacks for an extraction: one hands off the request that was chosen, the other signals
 * that the flow is over.
 */
package com.pelvorix.android.pop.app.compress;

/**
 * Takes over the extraction that ArchiveExtractDialog was set up for.
 */
public interface ExtractListener {
    void onRequest(ExtractRequest request);

    void onDone();
}
