/*
 * Looks in every storage root for folders named after a package and keeps the latest result per
 * package in one shared instance. The lookup and the record removal are both synchronized on that
 * instance, so a scan and a removal never interleave.
 */
package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.util.PathUtils;

import app.analysis.RemnantModel.RemnantFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Leftover folders of apps: on each storage, the folders named after the package under
 * Android/data, Android/obb and Android/media. Folders under Android/media hold the user's own
 * media, so they are not selected by default. The folders last found for a package are kept as
 * its record until removeRemnantRecord.
 */
public class RemnantManager {
    private static final String[] APP_DIRS = {"Android/data", "Android/obb", "Android/media"};
    private static RemnantManager instance;

    private final Map<String, ArrayList<RemnantFolder>> records = new HashMap<>();

    public static synchronized RemnantManager getInstance() {
        if (instance == null) {
            instance = new RemnantManager();
        }
        return instance;
    }

    /**
     * The existing leftover folders of packageName, empty when there are none.
     */
    public synchronized ArrayList<RemnantFolder> getRemnantFolders(String packageName) {
        ArrayList<RemnantFolder> folders = new ArrayList<>();
        for (String root : PathUtils.getStoragePaths()) {
            for (String dir : APP_DIRS) {
                // For example, a root of /storage/emulated/0 and a package com.example.app give
                // /storage/emulated/0/Android/obb/com.example.app; a plain file with that name is
                // skipped.
                File folder = new File(new File(root, dir), packageName);
                if (folder.isDirectory()) {
                    // Among APP_DIRS, only Android/media ends with media, so the flag is true only
                    // for that folder.
                    folders.add(new RemnantFolder(folder.getPath(), dir.endsWith("media")));
                }
            }
        }
        // The record is replaced on every call, even by an empty list, so it always holds the
        // latest scan.
        records.put(packageName, folders);
        return folders;
    }

    public synchronized void removeRemnantRecord(String packageName) {
        records.remove(packageName);
    }
}
