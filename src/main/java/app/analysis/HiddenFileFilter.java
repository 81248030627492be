/*
 * Decides which scanned entries to skip, by exact lowercase name, exact path or path prefix. All
 * three sets are filled once in the constructor from fixed names, the cleanable real paths and
 * AppPaths.rootDir. After that the checks only read them. A null or empty argument counts as
 * ignored in every check.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppPaths;

import java.util.HashSet;
import java.util.Set;

public final class HiddenFileFilter {
    private final Set<String> ignoredNames;
    private final Set<String> ignoredPaths;
    private final Set<String> ignoredPrefixes;

    public HiddenFileFilter() {
        ignoredNames = new HashSet<>();
        // Names are stored in lower case because isIgnoredName lowercases its input before the
        // lookup, so an entry with capitals here would never match.
        this.ignoredNames.add(".nomedia");
        this.ignoredNames.add(".pelvorix");
        this.ignoredNames.add(".thumbdata3-1763508120");
        this.ignoredNames.add(".thumbdata3--1967290299");
        this.ignoredPaths = new HashSet<>();
        this.ignoredPrefixes = new HashSet<>();
        // Each non-empty cleanable root contributes its ".pelvorix/" folder, with a trailing
        // slash, as both an exact path and a prefix.
        for (String cleanablePath : CleanPathUtils.getCleanableRealPaths()) {
            if (!TextUtils.isEmpty(cleanablePath)) {
                this.ignoredPaths.add(cleanablePath + "/.pelvorix/");
                this.ignoredPrefixes.add(cleanablePath + "/.pelvorix/");
            }
        }
        // Stored with a trailing slash, so the bare root path without a slash matches neither the
        // exact set nor the prefix set.
        this.ignoredPaths.add(AppPaths.rootDir + "/");
        this.ignoredPrefixes.add(AppPaths.rootDir + "/");
    }

    /**
     * Matching is a plain string prefix test, so the trailing slash stops "/x/.pelvorix/" from
     * also matching "/x/.estrongsfoo".
     */
    public boolean isUnderIgnoredPrefix(String path) {
        if (TextUtils.isEmpty(path)) {
            // Entries with no path are reported as ignored, so callers skip them.
            return true;
        }
        for (String ignoredPrefix : this.ignoredPrefixes) {
            if (path.startsWith(ignoredPrefix)) {
                return true;
            }
        }
        return false;
    }

    public boolean isIgnoredPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // This is an exact string match, so "/a/" does not match "/a".
        return this.ignoredPaths.contains(path);
    }

    public boolean isIgnoredName(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        // Lowercasing lets ".NOMEDIA" match ".nomedia".
        String lowerCase = name.toLowerCase();
        return this.ignoredNames.contains(lowerCase);
    }
}
