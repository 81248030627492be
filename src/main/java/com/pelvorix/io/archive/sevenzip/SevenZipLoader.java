/*
 * Reports whether the 7-Zip classes can be loaded, by trying to load a class by name; the context
 * is not used.
 */
package com.pelvorix.io.archive.sevenzip;

import android.content.Context;

/**
 * Tells whether the 7-Zip engine can run. Here it is commons-compress with xz, in Java, so it
 * runs wherever those classes load.
 */
public class SevenZipLoader {
    /**
     * The class probed by default.
     */
    public static final String DEFAULT_LIBRARY = "org.apache.commons.compress.archivers.sevenz.SevenZFile";

    public static boolean isAvailable(Context context, String library) {
        try {
            Class.forName(library);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
