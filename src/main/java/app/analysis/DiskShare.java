/*
 * Wraps one smbj disk share so the app can use plain paths and get back its own SmbFileInfo,
 * SmbDirectory and SmbFileHandle types. Every method maps a null path to the share's root through
 * inShare and then hands the call straight to smbj. Handles opened here belong to the caller, who
 * must close them.
 */
package app.analysis;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.share.DiskEntry;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A connected SMB2 disk share. Paths are inside the share, with "\\" between names; null or ""
 * is the share's root.
 */
public class DiskShare {
    private final com.hierynomus.smbj.share.DiskShare share;

    public DiskShare(com.hierynomus.smbj.share.DiskShare share) {
        this.share = share;
    }

    /**
     * This is the only place that turns null into "", which smbj takes as the share's root.
     */
    private static String inShare(String path) {
        return path == null ? "" : path;
    }

    /** The folder's entries, without "." and "..". */
    public List<SmbFileInfo> list(String path) {
        return SmbDirectory.toInfos(inShare(path), share.list(inShare(path)));
    }

    public SmbFileInfo getFileInfo(String path) {
        return new SmbFileInfo(inShare(path), share.getFileInformation(inShare(path)));
    }

    public SmbDirectory openDirectory(String path, Set<AccessMask> access, Set<SMB2ShareAccess> shareAccess,
            SMB2CreateDisposition disposition) {
        // Passing null for attributes and create options leaves those choices to smbj.
        return new SmbDirectory(share.openDirectory(inShare(path), access, null, shareAccess, disposition, null),
                inShare(path));
    }

    public boolean folderExists(String path) {
        return share.folderExists(inShare(path));
    }

    public boolean fileExists(String path) {
        return share.fileExists(inShare(path));
    }

    public void mkdir(String path) {
        share.mkdir(inShare(path));
    }

    /** Creates an empty file; fails when something is there. */
    public void createFile(String path) throws java.io.IOException {
        // The handle is closed at once, so only the new empty file remains.
        openFile(path, EnumSet.of(AccessMask.GENERIC_WRITE), SMB2CreateDisposition.FILE_CREATE).close();
    }

    public void deleteFolder(String path, boolean recursive) {
        share.rmdir(inShare(path), recursive);
    }

    public void deleteFile(String path) {
        share.rm(inShare(path));
    }

    /** Renames or moves an entry to another path in the same share. */
    public void rename(String from, String to) {
        // The handle asks for DELETE access, which an SMB rename needs, and allows every kind of
        // sharing so that other open handles on the entry do not block it.
        DiskEntry entry = share.open(inShare(from), EnumSet.of(AccessMask.DELETE, AccessMask.GENERIC_READ), null,
                EnumSet.allOf(SMB2ShareAccess.class), SMB2CreateDisposition.FILE_OPEN, null);
        try {
            entry.rename(to);
        } finally {
            entry.close();
        }
    }

    public SmbFileHandle openFile(String path, Set<AccessMask> access, SMB2CreateDisposition disposition)
            throws java.io.IOException {
        // While this handle is open, other clients may read the file but may not write or delete
        // it.
        return new SmbFileHandle(share.openFile(inShare(path), access, null, EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ),
                disposition, null));
    }

    public void close() throws java.io.IOException {
        share.close();
    }
}
