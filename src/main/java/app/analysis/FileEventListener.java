/*
 * Callbacks for path-level changes, batches of file changes and single file events.
 */
package app.analysis;

public interface FileEventListener {
    void onPathChanged(IdLabelEntry idLabelEntry);
    void onBatchChanged(ScanItemInfo scanItemInfo);
    void onFileEvent(FileItemInfo fileItemInfo);
}
