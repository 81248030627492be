/*
 * Adds an idle-state callback to the file event contract.
 */
package app.analysis;

public interface ScanEventListener extends FileEventListener {
    void onIdleChanged(boolean isIdle);
}
