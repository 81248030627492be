/*
 * Groups image entries by the app package that owns them. setPaths builds a map from package name
 * to AppEntry using the entries AppStatsAnalyzer reports, and addResult resolves each input file's
 * path to a package through MediaIndex and appends the file to that app's list. The map must be
 * filled before addResult runs, or every lookup misses and nothing is grouped.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.fs.FileSystemEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppImageGrouper extends ItemCache {
    private final ConcurrentHashMap<AppEntry, List<BaseEntry>> packageBuckets;
    private final Map<String, AppEntry> packageEntries;
    private final MediaIndex packageResolver;

    public AppImageGrouper() {
        packageResolver = MediaIndex.getInstance();
        packageBuckets = new ConcurrentHashMap<AppEntry, List<BaseEntry>>();
        packageEntries = new HashMap<String, AppEntry>();
    }

    @Override
    public void setPaths(List<String> paths) {
        // The given paths are not read; the map comes only from AppStatsAnalyzer, and entries that
        // are not AppEntry are skipped. A null result leaves the map empty.
        List<FileSystemEntry> packages = AppStatsAnalyzer.getEntries();
        if (packages != null) {
            for (FileSystemEntry app : packages) {
                if (app instanceof AppEntry) {
                    AppEntry appEntry = (AppEntry) app;
                    packageEntries.put(appEntry.appInfo.packageName, appEntry);
                }
            }
        }
    }

    @Override
    public void addResult(AnalysisInput input) {
        BaseEntry[] files = input.getFiles();
        // Uses the fallback file set when the primary one is absent.
        if (files == null) {
            files = input.getFallbackFiles();
        }

        for (BaseEntry item : files) {
            String path = item.getPath();
            String packageName = packageResolver.resolvePackage(path);
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            // If a package has no matching AppEntry, the lookup gives null. ConcurrentHashMap
            // rejects null keys, so such files are skipped.
            AppEntry entry = packageEntries.get(packageName);
            if (entry == null) {
                continue;
            }
            // The first file for an app creates its list, and later files append to it.
            List<BaseEntry> group = packageBuckets.get(entry);
            if (group == null) {
                group = new ArrayList<BaseEntry>();
                packageBuckets.put(entry, group);
            }
            group.add(item);
        }
    }

    @Override
    protected boolean accepts(BaseEntry file) {
        return false;
    }

    /**
     * Returns the live map rather than a copy, so later addResult calls show through to callers.
     */
    public final Map<AppEntry, List<BaseEntry>> getBuckets() {
        return packageBuckets;
    }
}
