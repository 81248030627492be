/*
 * Collects share-list results as FileEntry objects. add wraps each name and share type in an
 * anonymous entry with fixed attributes and zero times and size, and getEntries hands them out in
 * the order they were added. status is a plain field that the code filling the listing writes.
 */
package es;

import java.util.ArrayList;
import java.util.List;

import jcifs.smb.FileEntry;

/**
 * The shares a server offers, as its share list answered; status is the server's error code
 * (0 when the list was read).
 */
class DirectoryListing {
    /** Kinds of entries, as jcifs numbers them. */
    static final int TYPE_SHARE = 8;
    static final int TYPE_NAMED_PIPE = 16;
    static final int TYPE_PRINTER = 32;

    final String server;
    int status;
    private final List<FileEntry> entries = new ArrayList<FileEntry>();

    DirectoryListing(String server) {
        this.server = server;
    }

    /** Adds a share by the server's share type (0 disk, 1 print queue, 3 IPC; high bits mark special shares). */
    void add(final String name, int shareType) {
        // Only the low 16 bits pick the kind. A special share of type 0x80000000 gives kind 0 and
        // counts as a share, and any kind other than 1 or 3 also lands on TYPE_SHARE.
        int kind = shareType & 0xFFFF;
        final int type = kind == 1 ? TYPE_PRINTER : kind == 3 ? TYPE_NAMED_PIPE : TYPE_SHARE;
        entries.add(new FileEntry() {
            public String getName() {
                return name;
            }

            public int getType() {
                return type;
            }

            public int getAttributes() {
                return 0x11; // read-only folder
            }

            public long createTime() {
                return 0;
            }

            public long lastModified() {
                return 0;
            }

            public long length() {
                return 0;
            }

            public String toString() {
                return name;
            }
        });
    }

    /**
     * Returns a new array on each call, so callers may change it without touching the list.
     */
    FileEntry[] getEntries() {
        return entries.toArray(new FileEntry[0]);
    }
}
