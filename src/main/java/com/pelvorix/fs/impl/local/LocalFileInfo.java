/*
 * A local file entry that also keeps whether it is a link and the mode text a listing sets on it.
 */
package com.pelvorix.fs.impl.local;

import java.io.File;

/**
 * A local file as a directory listing reports it, with its mode characters and whether it is a
 * link.
 */
public class LocalFileInfo extends LocalFileEntry {
    private final boolean link;
    /**
     * Null until setPermissions is called; getFileInfo never sets it.
     */
    private String permissions;

    public LocalFileInfo(String path, boolean link) {
        super(new File(path));
        this.link = link;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }
}
