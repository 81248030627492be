/*
 * Holds one shared state for the storage analysis page. The two- and three-argument entry points
 * only open the page through the main window. The four-argument startAnalysis runs the analysis:
 * it bumps a generation counter, fills the loading rows, and listens to AnalysisManager's
 * progress; at the end it builds the cards off the main thread and publishes them on it. Every
 * callback checks that its generation is still current, so pauseAnalysis, clear or a newer start
 * quietly drops older runs.
 */
package com.pelvorix.android.pop.app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.AnalysisPage;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.AnalysisManager;
import app.analysis.AnalysisResult;
import app.analysis.JunkCard;
import app.analysis.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the storage analysis feature: it runs an analysis of one path through
 * AnalysisManager, keeps the loading rows and the result cards the analysis page shows, answers
 * the detail pages' queries by category, and reports the feature's usage events.
 */
public class AnalysisCtrl {
    /** Result card kinds, kept in each card item under "card". */
    public static final int CARD_GENERAL = 1;
    public static final int CARD_FILES = 2;
    public static final int CARD_JUNK = 3;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile AnalysisCtrl instance;

    private AnalysisPage analysisPage;
    private String lastPath;
    /**
     * These flags are read without the lock, so volatile makes each write visible to other threads
     * at once.
     */
    private volatile boolean analyzing;
    private volatile boolean finished;
    private AnalysisItemFilter itemFilter;
    /**
     * Final and copy-on-write, so the page may keep and iterate the list from getLoadingItems
     * while a new analysis clears and refills it.
     */
    private final List<AnalysisOptions> loadingItems = new CopyOnWriteArrayList<AnalysisOptions>();
    /**
     * Null until a run finishes, and null again after a new start or clear; it is replaced as a
     * whole, never edited.
     */
    private CopyOnWriteArrayList<ListItem> results;
    /**
     * Run token: every start, pause and clear increments it, and callbacks compare their captured
     * value against it. Example: a start makes it 1 and a pause makes it 2, so the first run's
     * next progress report removes its listener and its finished cards are dropped.
     */
    private int generation;

    private AnalysisCtrl() {
    }

    public static AnalysisCtrl getInstance() {
        if (instance == null) {
            synchronized (AnalysisCtrl.class) {
                if (instance == null) {
                    instance = new AnalysisCtrl();
                }
            }
        }
        return instance;
    }

    /**
     * Reports an analysis event. A daily event is sent at most once per 24 hours, any other one
     * every time.
     */
    public void trackEvent(boolean daily, String eventId) {
        if (eventId == null) {
            return;
        }
        if (daily) {
            EventReporter.getInstance().logDaily(eventId);
        } else {
            EventReporter.getInstance().logEventDefault(eventId);
        }
    }

    public void setAnalysisPage(AnalysisPage page) {
        this.analysisPage = page;
    }

    /**
     * Opens the analysis page of the main window for path; openFrom names the entry for the
     * statistics.
     */
    public void startAnalysis(String path, AnalysisItemFilter filter, String openFrom) {
        // Nothing opens without the main window or with an empty path.
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (activity == null || TextUtils.isEmpty(path)) {
            return;
        }
        TypedMap params = new TypedMap();
        params.put("path", path);
        params.put("scene", filter);
        params.put("openFrom", openFrom);
        activity.openPath("analysis://", params);
    }

    /**
     * Same as startAnalysis with no entry named.
     */
    public void analyze(String path, AnalysisItemFilter filter) {
        startAnalysis(path, filter, null);
    }

    /**
     * Analyzes another path on the open analysis page (its category popup).
     */
    public void analyzePath(String path, AnalysisItemFilter filter) {
        // This calls the four-argument overload directly, so no page opens and no package is
        // given.
        startAnalysis(path, null, null, filter);
    }

    /**
     * Starts the analysis of path (an app package's own when packageName is given): the page
     * shows one loading row per task until the last one reports, then the result cards.
     */
    public synchronized void startAnalysis(String path, String appName, String packageName,
            AnalysisItemFilter filter) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Incremented before anything else, so the listeners of an older run see a different value
        // from here on.
        final int run = ++generation;
        lastPath = PathUtils.formatPath(path);
        itemFilter = filter;
        analyzing = true;
        finished = false;
        results = null;
        loadingItems.clear();
        // The rows are filled before showLoading runs, so the page finds this run's rows.
        loadingItems.addAll(createLoadingItems(lastPath));
        // A final copy for the callbacks, so later changes to lastPath by pause or clear do not
        // reach this run.
        final String analysisPath = lastPath;
        AnalysisManager manager = AnalysisManager.getInstance();
        manager.addListener(new AnalysisManager.ProgressListener() {
            @Override
            public void onProgress(String currentPath, final int task, boolean isFinished) {
                // A listener from an older run removes itself at its next report without touching
                // the page.
                if (run != generation) {
                    AnalysisManager.getInstance().removeListener(this);
                    return;
                }
                StringUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The generation is checked again on the main thread, because a pause or a
                        // new start may come between the post and its run.
                        if (run == generation && analysisPage != null) {
                            analysisPage.updateItem(task, null);
                        }
                    }
                });
                // The finish report also ends the listener, and the cards are built for the path
                // this run began with.
                if (isFinished) {
                    AnalysisManager.getInstance().removeListener(this);
                    onAnalysisFinished(run, analysisPage, analysisPath);
                }
            }
        });
        if (analysisPage != null) {
            analysisPage.showLoading();
        }
        manager.startAnalysis(analysisPath, packageName);
    }

    private void onAnalysisFinished(final int run, final AnalysisPage page, final String path) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // The cards are built on a pool thread, and the filter is read from the field at
                // that moment.
                List<ListItem> cards = createCards(path);
                if (itemFilter != null) {
                    cards = itemFilter.filter(cards);
                }
                // Copied into a copy-on-write list, which the page may iterate while results holds
                // it.
                final CopyOnWriteArrayList<ListItem> list = new CopyOnWriteArrayList<ListItem>(cards);
                StringUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (run != generation) {
                            return;
                        }
                        // results is set before the volatile flags, so a reader that sees finished
                        // as true also finds the cards.
                        results = list;
                        analyzing = false;
                        finished = true;
                        if (analysisPage != null) {
                            analysisPage.showResult(true);
                        }
                    }
                });
            }
        });
    }

    private static AnalysisOptions option(int nameRes, int type) {
        return new AnalysisOptions(FexApplication.getInstance().getString(nameRes), type);
    }

    /**
     * The rows of the tasks AnalysisManager runs for the path.
     */
    private static List<AnalysisOptions> createLoadingItems(String path) {
        // An app path gets its own four rows and returns early. Any other path gets the file rows,
        // with the folder row only when the path is not a disk root.
        List<AnalysisOptions> items = new ArrayList<AnalysisOptions>();
        if (PathUtils.isAppPath(path)) {
            items.add(option(R.string.analysis_task_memory, 9));
            items.add(option(R.string.analysis_task_cache, 10));
            items.add(option(R.string.analysis_task_battery, 11));
            items.add(option(R.string.analysis_task_apps, 0));
            return items;
        }
        items.add(option(R.string.analysis_task_summary, 0));
        items.add(option(R.string.analysis_task_large, 1));
        items.add(option(R.string.analysis_task_new, 2));
        items.add(option(R.string.analysis_task_redundant, 3));
        if (!PathUtils.isDiskRoot(path)) {
            items.add(option(R.string.analysis_task_dir, 6));
        }
        items.add(option(R.string.analysis_task_duplicate, 13));
        return items;
    }

    private static ListItem card(String category, int titleRes, String path, int kind, AnalysisResult result) {
        // The resource string goes to the constructor and the path becomes the title; the card
        // kind and the preview result are kept as extras.
        ListItem item = new ListItem(category, FexApplication.getInstance().getString(titleRes));
        item.setTitle(path);
        item.setEnabled(true);
        item.putExtra("card", kind);
        item.putExtra("result", result);
        return item;
    }

    /**
     * The result cards of a finished analysis, each with the preview of its category.
     */
    private static List<ListItem> createCards(String path) {
        AnalysisManager manager = AnalysisManager.getInstance();
        List<ListItem> cards = new ArrayList<ListItem>();
        if (PathUtils.isAppPath(path)) {
            cards.add(card("memory", R.string.analysis_card_memory, path, CARD_FILES, manager.getAppFileList(path, "memory")));
            cards.add(card("cache", R.string.analysis_card_cache, path, CARD_FILES, manager.getAppFileList(path, "cache")));
            cards.add(card("battery", R.string.analysis_card_battery, path, CARD_FILES, manager.getAppFileList(path, "battery")));
            return cards;
        }
        // Library paths get neither the general card nor the junk card.
        if (!PathUtils.isLibraryPath(path)) {
            ListItem general = card("general", R.string.analysis_card_general, path, CARD_GENERAL, null);
            // Sizes per kind come from the manager's file map, keyed by category scheme, and each
            // lands in the general card under a short key.
            Map<String, AnalysisResult> usage = manager.getFileMap();
            putSize(general, "img", usage.get("pic://"));
            putSize(general, "doc", usage.get("book://"));
            putSize(general, "audio", usage.get("music://"));
            putSize(general, "apk", usage.get("apk://"));
            putSize(general, "video", usage.get("video://"));
            putSize(general, "other", usage.get("file://"));
            cards.add(general);
        }
        cards.add(card("largefile", R.string.analysis_card_large, path, CARD_FILES, manager.getFileIndexList(path, 0)));
        cards.add(card("newcreate", R.string.analysis_card_new, path, CARD_FILES, manager.getNewCreatedFilesByPath(path, 0)));
        cards.add(card("longtime", R.string.analysis_card_old, path, CARD_FILES, manager.getRecentFileList(path, 0)));
        cards.add(card("redundant", R.string.analysis_card_redundant, path, CARD_FILES, manager.getTemporaryFileList(path, 0)));
        cards.add(card("duplicate", R.string.analysis_card_duplicate, path, CARD_FILES, manager.getSimilarFileList(path, 2)));
        if (!PathUtils.isDiskRoot(path)) {
            // The folder card, like its loading row, appears only when the path is not a disk
            // root.
            cards.add(card("dir", R.string.analysis_card_dir, path, CARD_FILES, manager.getDirectoryList()));
        }
        cards.add(card("appfolder", R.string.analysis_card_appfolder, path, CARD_FILES, manager.getFilesInAppQuickly(path, 0)));
        if (!PathUtils.isLibraryPath(path)) {
            // The junk card follows the file cards; its button stands out while junk is left.
            JunkCard junk = new JunkCard(path, FeatureSettings.getInstance().getJunkSize() > 0);
            junk.putExtra("card", CARD_JUNK);
            cards.add(junk);
        }
        return cards;
    }

    private static void putSize(ListItem item, String key, AnalysisResult result) {
        // A missing result counts as 0 and a negative total is raised to 0, so a total of -1 is
        // stored as 0L.
        item.putExtra(key, result == null ? 0L : Math.max(0L, result.getTotalSize()));
    }

    /**
     * The full result of a detail page's category for path; null for an unknown category.
     */
    public static AnalysisResult getResult(String path, String category, int sortOrder) {
        AnalysisManager manager = AnalysisManager.getInstance();
        // A null category returns null before the switch, since switching on a null String would
        // throw.
        if (category == null) {
            return null;
        }
        switch (category) {
            case "largefile":
                return manager.getBigFileList(path);
            case "newcreate":
                return manager.getNewCreatedFileList(path);
            case "longtime":
                return manager.getHiddenFileList(path);
            case "dir":
                return manager.getDirectoryList();
            case "appfolder":
                return manager.getFilesInApp(path);
            case "memory":
            case "cache":
            case "battery":
                return manager.getAppFileList(path, category);
            // Categories not listed above go to loadResult, which knows only "redundant" and
            // "duplicate" and returns null for the rest.
            default:
                return loadResult(path, category, sortOrder);
        }
    }

    /**
     * The grouped result of a detail page's category: redundant files by kind, same-content files
     * by group (largest first).
     */
    public static AnalysisResult loadResult(String path, String category, int sortMode) {
        if ("redundant".equals(category)) {
            return AnalysisManager.getInstance().getRedundantFileList(path);
        } else if ("duplicate".equals(category)) {
            return AnalysisManager.getInstance().getUnmatchedFileList(path);
        }
        return null;
    }

    /**
     * The entries a flat detail page lists for a result.
     */
    public static List<FileSystemEntry> getFiles(String category, AnalysisResult result, int sortMode) {
        // A null result gives null; otherwise the result's own collection is returned.
        return result == null ? null : result.getCollection();
    }

    public String getLastPath() {
        return lastPath;
    }

    public boolean isAnalyzing() {
        return analyzing;
    }

    public boolean isFinished() {
        return finished;
    }

    public CopyOnWriteArrayList<ListItem> getResults() {
        return results;
    }

    public List<AnalysisOptions> getLoadingItems() {
        return loadingItems;
    }

    /**
     * Stops a running analysis; the next open of the page starts it again.
     */
    public synchronized void pauseAnalysis() {
        // The generation is bumped first, so the stopped run's callbacks are dropped; results is
        // left as it was, unlike in clear.
        generation++;
        AnalysisManager.getInstance().cancelAnalysis();
        analyzing = false;
        finished = false;
        lastPath = null;
    }

    public void onPageHide() {
    }

    /**
     * Forgets the last analysis and its results.
     */
    public synchronized void clear() {
        // This also empties the loading rows, which pauseAnalysis keeps.
        generation++;
        lastPath = null;
        results = null;
        finished = false;
        analyzing = false;
        loadingItems.clear();
    }

    /**
     * Drops the filter of the last opening; the last analysis and its state stay.
     */
    public void reset() {
        itemFilter = null;
    }
}
