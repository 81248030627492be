/*
 * Wraps an open SMB2 folder handle and turns its raw listing into SmbFileInfo entries, whose paths
 * are built from the folder's path inside the share. close releases the handle.
 */
package app.analysis;

import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.smbj.share.Directory;

import java.util.ArrayList;
import java.util.List;

/**
 * An open folder on an SMB2 share.
 */
public class SmbDirectory {
    private final Directory directory;
    private final String path;

    SmbDirectory(Directory directory, String path) {
        this.directory = directory;
        this.path = path;
    }

    /** The folder's entries, without "." and "..". */
    public List<SmbFileInfo> list() {
        return toInfos(path, directory.list());
    }

    public void close() {
        directory.close();
    }

    /**
     * The dir argument becomes every entry's path prefix. The "." and ".." entries the server
     * reports are dropped, so the list can end up smaller than its presized capacity.
     */
    static List<SmbFileInfo> toInfos(String dir, List<FileIdBothDirectoryInformation> entries) {
        List<SmbFileInfo> infos = new ArrayList<SmbFileInfo>(entries.size());
        for (FileIdBothDirectoryInformation entry : entries) {
            if (!".".equals(entry.getFileName()) && !"..".equals(entry.getFileName())) {
                infos.add(new SmbFileInfo(dir, entry));
            }
        }
        return infos;
    }
}
