/*
 * Installs a list of APK files one by one: for each entry FileListTask passes to processFile, the
 * system installer is opened on the file's full path through the stored activity, and the file is
 * reported as handled once that call returns.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.fs.FileSystemEntry;

import java.util.List;

/**
 * Opens the system installer for each APK in turn.
 */
public class ApkInstallTask extends FileListTask {

    private final Activity activity;

    public ApkInstallTask(Activity activity, List<FileSystemEntry> apks) {
        super(apks);
        this.activity = activity;
    }

    @Override
    protected boolean processFile(FileSystemEntry file) {
        FileCopyHelper.installApk(activity, file.getFullPath());
        return true;
    }
}
