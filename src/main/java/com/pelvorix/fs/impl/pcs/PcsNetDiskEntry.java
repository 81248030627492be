/*
 * Lazily builds one shared entry for the network drive, labelled with a localized string, whose
 * path and full path both point at the "files" folder under the root given by PathUtils.
 */
package com.pelvorix.fs.impl.pcs;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.NamedFileEntry;
import com.file.android.filemanaget.R;

public class PcsNetDiskEntry extends NamedFileEntry {

    private static PcsNetDiskEntry instance;

    private PcsNetDiskEntry() {
        super(null, FileKind.PCS_NET_DISK, FexApplication.getInstance()
                .getString(R.string.pcs_poster_net_disk));
        updateFilesPath();
        this.lastModified = System.currentTimeMillis();
    }

    public static PcsNetDiskEntry getInstance() {
        if (instance == null)
            instance = new PcsNetDiskEntry();
        // This runs on every call, not just the first, so the cached instance picks up a changed
        // root path.
        instance.updateFilesPath();
        return instance;
    }

    public String updateFilesPath() {
        path = PathUtils.getPcsRootPath() + "/files/";
        fullPath = path;
        return path;
    }

    /** The drive opens as the folder of its files. */
    @Override
    public boolean isDirectory() {
        return getFileType().isDirectory();
    }
}
