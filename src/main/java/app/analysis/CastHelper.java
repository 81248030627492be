/*
 * Keeps one process-wide map from a cast device's address to the file last handed to it. Every
 * method locks the class, so set, get and reset may come from any thread.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * The file each cast device (by its address) was last handed, so that a device that is left for
 * another is forgotten.
 */
public class CastHelper {
    private static final Map<String, FileSystemEntry> currentFiles = new HashMap<>();

    public static synchronized void setCurrentFile(String ip, FileSystemEntry file) {
        // Replaces any earlier file for the same address; an address never set gives null from
        // getCurrentFile.
        currentFiles.put(ip, file);
    }

    public static synchronized FileSystemEntry getCurrentFile(String ip) {
        return currentFiles.get(ip);
    }

    public static synchronized void resetDevice(String ip) {
        currentFiles.remove(ip);
    }
}
