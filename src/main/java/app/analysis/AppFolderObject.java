package app.analysis;

import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.NamedFileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed app under "appfolder://", with the folders on the storages that hold its files.
 */
public class AppFolderObject extends NamedFileEntry {
    public final ApplicationInfo appInfo;
    public final List<AppFolderPath> paths = new ArrayList<>();

    public AppFolderObject(ApplicationInfo appInfo, String label) {
        super("appfolder://" + appInfo.packageName, FileKind.FOLDER, label);
        this.appInfo = appInfo;
    }
}
