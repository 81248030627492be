package app.analysis;

import android.app.Activity;

import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.fs.FileEntry3;

import java.util.List;

/**
 * Opens the system installer for each APK in turn.
 */
public class ApkInstallTask extends FileListTask {

    private final Activity activity;

    public ApkInstallTask(Activity activity, List<FileEntry3> apks) {
        super(apks);
        this.activity = activity;
    }

    @Override
    protected boolean processFile(FileEntry3 file) {
        FileCopyHelper.installApk(activity, file.getFullPath());
        return true;
    }
}
