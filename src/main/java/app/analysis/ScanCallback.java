/*
 * Base listener for the junk scan. Every callback does nothing by default, so a listener overrides
 * only the events it needs; onItemChanged and onMessage also do nothing unless overridden.
 */
package app.analysis;

import java.util.List;

/**
 * Told what the junk scan finds: the groups, the items added to them, the path being scanned,
 * and each group once it is complete. Each listener overrides what it uses.
 */
public abstract class ScanCallback {

    /** The groups the scan fills, before it starts. */
    public void onItemsFound(List<CleanItem> items) {
    }

    /** An item was added to a group. */
    public void onItemAdded(CleanItem item) {
    }

    /** A group has been scanned to its end. */
    public void onItemScanned(CleanItem item) {
    }

    public void onItemChanged(CleanItem item) {
    }

    /** The scan of a group's tree finished; root holds what it found. */
    public void onScanFinished(CleanItem root) {
    }

    /** The folder being scanned. */
    public void onPathScanned(String path) {
    }

    public void onMessage(String message) {
    }
}
