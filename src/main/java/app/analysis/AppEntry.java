/*
 * Represents one installed app as a folder entry whose path is the appfolder root plus the package
 * name, shown under the label passed in. AppListLoader fills files with the app's existing folders
 * and returns the entry as a child of the root.
 */
package app.analysis;

import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileKind;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed app as a folder of "appfolder://": its children are the app's folders on the
 * storage (such as Android/data/<package>).
 */
public class AppEntry extends FileBase {
    public final ApplicationInfo appInfo;
    /** The app's folders that exist on the storage; never empty for a listed app. */
    public final List<FileSystemEntry> files = new ArrayList<>();

    public AppEntry(ApplicationInfo appInfo, String label) {
        super(AppListLoader.ROOT + appInfo.packageName, FileKind.FOLDER);
        this.appInfo = appInfo;
        this.name = label;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal when their package names match, whatever their labels or files, so
        // an entry serves as a map key per package.
        return o instanceof AppEntry && ((AppEntry) o).appInfo.packageName.equals(appInfo.packageName);
    }

    @Override
    public int hashCode() {
        return appInfo.packageName.hashCode();
    }
}
