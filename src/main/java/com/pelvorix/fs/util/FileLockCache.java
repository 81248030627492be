/*
 * Keeps, in memory, the passwords of ".eslock" files unlocked during this run of the process.
 * Callers key the map through getLockKey so that different spellings of one path share an entry,
 * and they use isLockable to decide whether a path is an encrypted file at all.
 */
package com.pelvorix.fs.util;

import com.pelvorix.android.util.PathUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Encrypted (".eslock") files whose password was given in this session: getLockKey of the path
 * mapped to the password, so the file opens again without asking and its icon shows the unlocked
 * badge. Kept in memory only, so everything is locked again after a restart.
 */
public class FileLockCache {

    /**
     * Public, static and concurrent, so any thread may read or write it directly; as a
     * ConcurrentHashMap it rejects null keys and null passwords.
     */
    public static final Map<String, String> unlockedFiles = new ConcurrentHashMap<String, String>();

    /** A file encrypted by FileDecryptor's format, named by its ".eslock" suffix. */
    public static boolean isLockable(String path) {
        // Locale.US keeps the lower-casing stable in locales with special case rules, so ".ESLOCK"
        // matches everywhere.
        return path != null && path.toLowerCase(Locale.US).endsWith(FileDecryptor.SUFFIX);
    }

    /** Key of a path in unlockedFiles: the cleaned path, so "/sdcard/a" and its real path match. */
    public static String getLockKey(String path) {
        return PathUtils.normalizePath(path);
    }
}
