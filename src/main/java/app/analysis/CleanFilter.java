/*
 * Contract for one part of the junk scan. Each folder's result is offered to the filters in turn,
 * and each filter reports the items it keeps to its callbacks.
 */
package app.analysis;

import com.pelvorix.android.cleaner.scandisk.ScanResult;

import java.util.List;

/**
 * A part of the junk scan: it takes what the disk scan finds in each folder, and files what it
 * keeps under its root item.
 */
public interface CleanFilter {
    void dispatchResult(ScanResult scanResult);

    void addCallback(ScanCallback callback);

    void removeCallback(ScanCallback callback);

    void attachCallback(ScanCallback callback);

    /** Forgets what an earlier scan found. */
    void reset();

    /**
     * In CleanCategory this does what reset does and also drops every callback.
     */
    void clear();

    /** The folders it looks at (null: it only follows the scan). */
    List<String> getPaths();

    /** The group item that holds what it found (null when it shows none). */
    CleanItem getRootNode();

    int getPriority();
}
