/*
 * Lists files for a category by searching every storage root recursively and caching the resulting
 * absolute paths in a text file, one per line. The first call, or a call whose extra sets
 * "refresh", runs the full search, returns it at once and writes the cache on a new thread. Later
 * calls rebuild the listing from the cache. When isShowingProgress is true, they also start a
 * RefreshTask that searches again, rewrites the cache if the result changed, and asks the current
 * view to refresh. Reads and writes of the cache file share one lock; subclasses supply the cache
 * path, category and progress hooks.
 */
package app.analysis;

import android.os.AsyncTask;
import android.os.Looper;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CachedFileListing implements FileSystem {
    /**
     * Serializes reading and writing the cache file, so a background save cannot interleave with a
     * read. It is separate from the instance monitor held by the synchronized listFiles.
     */
    private Object lock = new Object();

    /**
     * extra is only read when the cache file exists, since the missing-file test short-circuits
     * the "refresh" lookup.
     */
    @Override
    public synchronized List<FileSystemEntry> listFiles(FileSystemEntry dir, FileSystemEntryFilter filter, TypedMap extra) throws FileSystemException {
        File cacheFile = new File(getCachePath());
        if (!cacheFile.exists() || extra.getBoolean("refresh")) {
            List<FileSystemEntry> entries = searchRootPaths();
            // The same list object is returned to the caller and read by the saving thread, so it
            // must not be modified afterwards.
            saveInBackground(entries);
            return entries;
        }

        // Null here means the current Task was cancelled while loading; it is passed on as a null
        // listing rather than an empty one.
        List<FileSystemEntry> entries = loadEntries();
        if (entries == null) {
            return null;
        }


        // Gives this thread a Looper if it lacks one, before the AsyncTask below is created on it.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // The cached entries are returned immediately while the task searches again in the
        // background. With no activity instance or no current view, the result is null instead of
        // the cached entries.
        if (isShowingProgress()) {
            FileExplorerActivity fe = FileExplorerActivity.getInstance();
            if (fe == null) return null;
            BaseFileGridViewWrapper view = fe.getCurrentView();
            if (view == null)   return null;
            RefreshTask task = new RefreshTask(view, entries);
            task.execute(new String[0]);
            // Runs right after execute, so the flag is cleared while the task may still be
            // searching.
            setRefreshing(false);
        }
        return entries;
    }

    protected abstract String getCachePath();

    protected abstract void setRefreshing(boolean ing);

    protected abstract boolean isShowingProgress();

    /**
     * Keeps only cached paths whose file still exists, e.g. three cached paths with one deleted
     * file give two entries. Returns null, not a partial list, if the current Task is cancelled
     * mid-way.
     */
    protected List<FileSystemEntry> loadEntries() {
        List<String> paths = readCachedPaths();
        List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
        Task task = Task.currentTask();
        for (int i = 0; i < paths.size(); i++) {
            if (task != null && task.checkPauseAndCancel()) {
                return null;
            }
            File f = new File(paths.get(i));
            if (f.exists()) {
                entries.add(new LocalFileEntry(f));
            }
        }
        return entries;
    }

    /**
     * This file system answers only through listFiles. The remaining members give fixed answers:
     * no path is a directory, every path exists, and lookups and streams are null.
     */
    @Override
    public boolean isDirectory(String path) {
        return false;
    }

    @Override
    public boolean fileExists(String path) {
        return true;
    }

    @Override
    public FileSystemEntry getFile(String path) {
        return null;
    }

    @Override
    public InputStream openInputStream(String path) {
        return null;
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap extra) {
        return null;
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) {
        return null;
    }

    /**
     * Blank lines are skipped. Cancellation and any IOException, including a missing file, both
     * yield an empty list, which callers cannot tell apart from an empty cache.
     */
    protected List<String> readCachedPaths() {
        synchronized (lock) {
            Task task = Task.currentTask();
            List<String> paths = new ArrayList<String>();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(getCachePath())));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (task != null && task.checkPauseAndCancel()) {
                        return new ArrayList<String>();
                    }
                    if (line.length() > 0) {
                        paths.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new ArrayList<String>();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                }
            }
            return paths;
        }
    }

    protected void saveInBackground(final List<FileSystemEntry> entries) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveEntries(entries);
            }
        }).start();
    }

    /**
     * Paths are stored in list order, which sameEntries later compares index by index.
     */
    protected void saveEntries(List<FileSystemEntry> entries) {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < entries.size(); i++) {
            paths.add(entries.get(i).getFullPath());
        }
        writePaths(paths);
    }

    /**
     * Creates the parent directories when absent, then overwrites the whole cache file with one
     * path per line.
     */
    protected void writePaths(List<String> paths) {
        synchronized (lock) {
            PrintWriter writer = null;
            try {
                File dir = new File(getCachePath()).getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getCachePath())));
                int i = 0;
                for (i = 0; i < paths.size(); i++) {
                    writer.println(paths.get(i));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

    /**
     * Sorting puts a root ahead of any longer path that starts with it. A root that lies under
     * an earlier root is skipped, since the earlier root's recursive search already covers
     * it. For example, "/storage/emulated" is skipped after "/storage".
     */
    private List<FileSystemEntry> searchRootPaths() throws FileSystemException {
        List<String> rootPaths = new ArrayList<String>();
        rootPaths.addAll(PathUtils.getRootPaths());
        Collections.sort(rootPaths);

        List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
        for (int i = 0; i < rootPaths.size(); i++) {
            boolean isChild = false;
            for (int j = 0; j < i; j++) {
                String path = rootPaths.get(i);
                String rootPath = rootPaths.get(j);
                if (PathUtils.isSubPath(rootPath, path)) {
                    isChild = true;
                    break;
                }
            }
            if (!isChild) {
                entries.addAll(searchUnder(rootPaths.get(i)));
            }
        }
        return entries;
    }

    private List<FileSystemEntry> searchUnder(String path) throws FileSystemException {
        // Builds the query for the manager, e.g. root "/sdcard" with category "video" gives
        // "searchPath=/sdcard&&category=video&&recursion=true".
        String extra = "searchPath=" + path + "&&category=" + getCategory() + "&&recursion=true";
        return FileSystemManager.getInstance().listFiles(path, extra);
    }

    protected abstract String getCategory();

    /**
     * Raw AsyncTask, so parameters and result travel as Object. The search runs in doInBackground
     * and the view update runs in onPostExecute.
     */
    class RefreshTask extends AsyncTask {
        private BaseFileGridViewWrapper view;
        private List<FileSystemEntry> previousEntries;

        public RefreshTask(BaseFileGridViewWrapper view, List<FileSystemEntry> previousEntries) {
            this.view = view;
            this.previousEntries = previousEntries;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return refreshEntries((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            notifyDone((List<FileSystemEntry>) result);
        }

        /**
         * Returns null both when the search finds the same paths and when it throws, so notifyDone
         * skips the refresh in either case. A changed result is written to the cache synchronously
         * on this background thread before returning.
         */
        protected List<FileSystemEntry> refreshEntries(String... params) {
            List<FileSystemEntry> newEntries = null;
            try {
                newEntries = searchRootPaths();
                if (sameEntries(previousEntries, newEntries)) {
                    newEntries = null;
                } else {
                    saveEntries(newEntries);
                }
            } catch (FileSystemException e) {
                e.printStackTrace();
            }
            return newEntries;
        }

        protected void notifyDone(List<FileSystemEntry> newEntries) {
            // A view destroyed while the search ran is left alone.
            if (newEntries != null && view != null && !view.isDestroyed()) {
                view.refresh(true);
            }
        }

        /**
         * Comparison depends on order: equal sizes and equal full paths at each index. For
         * example, [/a, /b] against [/b, /a] counts as changed and triggers a save and refresh.
         */
        private boolean sameEntries(List<FileSystemEntry> old, List<FileSystemEntry> newEntries) {
            if (old.size() != newEntries.size()) {
                return false;
            }
            for (int i = 0; i < old.size(); i++) {
                if (!old.get(i).getFullPath().equals(newEntries.get(i).getFullPath())) {
                    return false;
                }
            }
            return true;
        }
    }
}
