package app.analysis;

import com.pelvorix.fs.FileEntry3;

import java.util.HashMap;
import java.util.Map;

/**
 * The file each cast device (by its address) was last handed, so that a device that is left for
 * another is forgotten.
 */
public class CastHelper {
    private static final Map<String, FileEntry3> currentFiles = new HashMap<>();

    public static synchronized void setCurrentFile(String ip, FileEntry3 file) {
        currentFiles.put(ip, file);
    }

    public static synchronized FileEntry3 getCurrentFile(String ip) {
        return currentFiles.get(ip);
    }

    public static synchronized void resetDevice(String ip) {
        currentFiles.remove(ip);
    }
}
