/*
 * Callbacks registered per type through AutoBackupManager.setListener to follow a backup.
 */
package app.analysis;

public interface BackupListener {
    void onStateChanged(boolean isSuccess);
    void onProgressChanged(int total, int done ,int perStrok);
    void onResult(ProgressListener.ProgressInfo info);
}
