/*
 * Holds an archive's entries as an in-memory tree that load() rebuilds from a fresh root and that
 * subclasses fill by having readEntries call addEntry. getEntry and extractAll load the tree on
 * demand while root is null, so release() only forces a later reread. Extraction walks the tree
 * depth first and copies each file entry's stream from openEntry, checking the volatile stopped
 * flag between blocks so stop() can end it from another thread.
 */
package app.analysis;

import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * An archive file opened by one of the engines that ArchiveFactory picks. load() reads its
 * directory into a tree of ArchiveEntryFile under getRoot() ("/"); entries are read out with
 * extract().
 */
public abstract class Archive extends ArchiveHandle {
    protected final String charset;
    protected ArchiveEntryFile root;
    protected volatile boolean stopped;

    public Archive(String archivePath, String charset) {
        super(archivePath);
        this.charset = charset;
    }

    public String getFilePath() {
        return archivePath;
    }

    /** Reads the archive's directory; each entry is handed to addEntry. */
    public void load() throws IOException {
        // The root is a folder with size 0 and the archive file's own time; stopped is cleared so
        // an earlier stop() does not cancel the next extraction.
        root = new ArchiveEntryFile("/", true, 0, new File(archivePath).lastModified(), false);
        stopped = false;
        readEntries();
    }

    protected abstract void readEntries() throws IOException;

    /** Whether any entry (or the directory itself) needs a password. */
    public abstract boolean isEncrypted();

    /** Whether password opens the encrypted entries. */
    public abstract boolean checkPassword(String password);

    /** The data of one file entry, decrypted with the password set. */
    protected abstract InputStream openEntry(ArchiveEntryFile entry) throws IOException;

    public File getRoot() {
        return root;
    }

    /** The entry at path ("/dir/a.txt"), null when the archive has none there. */
    public File getEntry(String path) throws IOException {
        if (root == null) {
            load();
        }
        ArchiveEntryFile found = root;
        // Empty parts are skipped, so "/dir/a.txt", "dir/a.txt" and "dir//a.txt" reach the same
        // entry, and "/" returns the root.
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            ArchiveEntryFile next = found.getChild(part);
            if (next == null) {
                return null;
            }
            found = next;
        }
        return found;
    }

    /**
     * Adds an entry by its name in the archive ("dir/sub/a.txt"), with the folders above it that
     * the archive does not list itself.
     */
    protected void addEntry(String name, boolean directory, long size, long time, boolean encrypted) {
        String[] parts = name.replace('\\', '/').split("/");
        ArchiveEntryFile folder = root;
        String path = "";
        for (int i = 0; i < parts.length; i++) {
            // Skipping "." and ".." keeps every entry inside the tree: "../x/a.txt" is stored as
            // "/x/a.txt".
            if (parts[i].isEmpty() || ".".equals(parts[i]) || "..".equals(parts[i])) {
                continue;
            }
            path += "/" + parts[i];
            boolean last = i == parts.length - 1;
            ArchiveEntryFile child = folder.getChild(parts[i]);
            // An existing node is kept as it is, so a later entry for a folder made here
            // implicitly, or a second entry with the same name, leaves the first node's flags,
            // size and time.
            if (child == null) {
                child = last ? new ArchiveEntryFile(path, directory, size, time, encrypted)
                        : new ArchiveEntryFile(path, true, 0, time, false);
                folder.addChild(child);
            }
            folder = child;
        }
    }

    /** Writes a file entry to target, making its folder. */
    public void extract(ArchiveEntryFile entry, File target) throws IOException {
        target.getParentFile().mkdirs();
        InputStream in = openEntry(entry);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[16384];
            int n;
            // stopped is read after each block is read and before it is written, so a stop leaves
            // the target holding only the blocks already written.
            while ((n = in.read(buffer)) > 0) {
                if (stopped) {
                    throw new IOException("stopped");
                }
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Writes the entries at paths (all when null), folders with what they hold, into outputPath,
     * each under its name in the archive. Returns the number of files written.
     */
    public int extractAll(List<String> paths, String outputPath) throws IOException {
        stopped = false;
        if (root == null) {
            load();
        }
        int count = 0;
        // A null list writes the root's children straight into outputPath; a listed path goes
        // under its last name only, so "/docs/a.txt" lands at outputPath/a.txt.
        if (paths == null) {
            return extractTree(root, new File(outputPath));
        }
        for (String path : paths) {
            File entry = getEntry(path);
            if (entry == null) {
                throw new IOException("No such entry: " + path);
            }
            // Example: "/docs" holding a.txt and sub/b.txt writes outputPath/docs/a.txt and
            // outputPath/docs/sub/b.txt and adds 2; folders are made but not counted.
            count += extractTree((ArchiveEntryFile) entry, new File(outputPath, entry.getName()));
        }
        return count;
    }

    private int extractTree(ArchiveEntryFile entry, File target) throws IOException {
        if (!entry.isDirectory()) {
            extract(entry, target);
            return 1;
        }
        target.mkdirs();
        int count = 0;
        for (File child : entry.listFiles()) {
            count += extractTree((ArchiveEntryFile) child, new File(target, child.getName()));
        }
        return count;
    }

    /** Makes a running extraction stop at its next block. */
    public void stop() {
        stopped = true;
    }

    /** Drops the directory read by load(). */
    public void release() {
        root = null;
    }
}
