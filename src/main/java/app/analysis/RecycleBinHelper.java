/*
 * Keeps deleted local files in one bin folder, with a Properties index in that folder mapping each
 * item's name in the bin to the absolute path it came from. recycle moves a file in and adds its
 * entry, restore moves it back and drops the entry, forget drops the entry of an item deleted for
 * good, and listFiles browses the bin. The methods that touch the index are synchronized on the
 * class, so one thread's load, change and save is not interleaved with another's, and every save
 * rewrites the whole index file.
 */
package app.analysis;

import android.os.Environment;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The recycle bin: a folder on the primary storage that deleted local files are moved into, under
 * their own name (made unique), with an index that remembers where each came from so that it can
 * be put back.
 */
public class RecycleBinHelper {
    /**
     * Name of the index file in the bin root; recycle never gives an item this name and listFiles
     * hides it.
     */
    private static final String INDEX_NAME = ".index";

    /**
     * The bin's folder, "recycle" in the app's folder of the primary storage.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/.pelvorix/recycle";
    }

    /**
     * Whether path is the bin or inside it.
     */
    public static boolean isInBin(String path) {
        if (path == null) return false;
        // A trailing slash is dropped, while a lone "/" is kept, so the root written with a slash
        // still matches. Appending "/" to root in the prefix test stops a sibling folder whose
        // name only starts with the bin's name from counting as inside.
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        String root = getRootPath();
        return p.equals(root) || p.startsWith(root + "/");
    }

    /**
     * The entries of the bin folder at relative path ("" for the bin itself) that filter accepts;
     * the index is never listed.
     */
    public static List<FileSystemEntry> listFiles(String relativePath, FileSystemEntryFilter filter) {
        // A null relative path means the bin root.
        File dir = new File(getRootPath(), relativePath == null ? "" : relativePath);
        List<FileSystemEntry> list = new ArrayList<FileSystemEntry>();
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or is not a folder; that becomes an
        // empty list.
        if (files == null) return list;
        for (File f : files) {
            // The index is hidden only when the listed folder is the bin root; a file of that name
            // in a subfolder is listed like any other.
            if (f.getParentFile().getPath().equals(getRootPath()) && INDEX_NAME.equals(f.getName())) continue;
            FileSystemEntry entry = new LocalFileEntry(f);
            if (filter == null || filter.accept(entry)) {
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * Moves a local file or folder into the bin. False when it can't be moved there (no bin
     * folder, another volume).
     */
    public static synchronized boolean recycle(String path) {
        File file = new File(path);
        File root = new File(getRootPath());
        // Fails early when the source is gone or the bin folder neither exists nor can be made.
        if (!file.exists() || (!root.isDirectory() && !root.mkdirs())) {
            return false;
        }
        File target = new File(root, file.getName());
        // Tries "name", then "name (1)", "name (2)" and so on until a name is free. For example,
        // recycling a second a.txt while a.txt is in the bin gives "a.txt (1)". The index-name
        // test keeps a file called .index from landing on the index.
        for (int i = 1; target.exists() || INDEX_NAME.equals(target.getName()); i++) {
            target = new File(root, file.getName() + " (" + i + ")");
        }
        Properties index = loadIndex();
        // The key is the item's unique name in the bin root. The entry is added in memory before
        // the move and written to disk only after the rename succeeds.
        index.setProperty(target.getName(), file.getAbsolutePath());
        if (!file.renameTo(target)) {
            return false;
        }
        saveIndex(index);
        return true;
    }

    /**
     * Where an item of the bin came from, or null when the bin does not know it.
     */
    public static synchronized String getOriginalPath(String binPath) {
        return loadIndex().getProperty(new File(binPath).getName());
    }

    /**
     * Puts an item of the bin back where it was deleted from (its folder is made again when it
     * is gone). False when its place is unknown or taken.
     */
    public static synchronized boolean restore(String binPath) {
        File item = new File(binPath);
        Properties index = loadIndex();
        String original = index.getProperty(item.getName());
        // An item the index does not know, or one already gone from the bin, is left alone.
        if (original == null || !item.exists()) {
            return false;
        }
        File target = new File(original);
        // Never overwrites: if something now sits at the original path, the item stays in the bin
        // and its entry is kept.
        if (target.exists()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        if (!item.renameTo(target)) {
            return false;
        }
        // The entry is dropped only after a successful move, so a failed restore can be tried
        // again.
        index.remove(item.getName());
        saveIndex(index);
        return true;
    }

    /**
     * Forgets an item that was deleted from the bin for good.
     */
    public static synchronized void forget(String binPath) {
        Properties index = loadIndex();
        // The index file is rewritten only when an entry was actually removed.
        if (index.remove(new File(binPath).getName()) != null) {
            saveIndex(index);
        }
    }

    private static Properties loadIndex() {
        Properties index = new Properties();
        File file = new File(getRootPath(), INDEX_NAME);
        // A missing or unreadable index gives an empty Properties, so every lookup answers null
        // and the next save starts a new index.
        if (file.isFile()) {
            try (FileInputStream in = new FileInputStream(file)) {
                index.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    private static void saveIndex(Properties index) {
        // A write failure is only logged; the file has still been moved, but its origin is not
        // recorded.
        try (FileOutputStream out = new FileOutputStream(new File(getRootPath(), INDEX_NAME))) {
            index.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
