package com.pelvorix.fs.impl.pcs;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;

/**
 * A file or folder in the cloud (pcs) disk, named by its app path under
 * PathUtils.getPcsRootPath(), e.g. "pcs://netdisk/files/a.zip".
 */
public class PcsFileObject extends FileBase {

    public PcsFileObject(String path, FileKind fileType) {
        super(path, fileType);
    }

    @Override
    public boolean isDirectory() {
        return getFileType().isDirectory();
    }
}
