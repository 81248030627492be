/*
 * Builds the named actions shown on the main window's listing and decides which of them apply to
 * what is listed now. init must run before getItemMap holds anything. Every item except "extra"
 * forwards its click to the window's own options-menu handling. loadPath and reset set the folder
 * that filter checks before offering "properties". The static reloadFiles stands apart: it asks
 * the main window to list again when a changed file lies in the folder it shows.
 */
package app.analysis;

import android.view.MenuItem;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The named actions of the main window's listing, each the window's own options menu action of
 * its id, and "extra", which opens the window's whole options menu. Also keeps the main window's
 * listing in step with files that changed.
 */
public class FileListPresenter {
    private final FileExplorerActivity activity;
    /**
     * A LinkedHashMap keeps insertion order, so iterating getItemMap gives the items in init's
     * order; the keys are the same names that filter returns.
     */
    private final Map<String, ActionMenuItem> items = new LinkedHashMap<>();
    private String path;

    public FileListPresenter(FileExplorerActivity activity) {
        this.activity = activity;
    }

    /** Makes the items, in the order they are listed. */
    public void init() {
        // Clearing first means a second call rebuilds every item, with fresh titles and listeners,
        // instead of keeping entries from an earlier call.
        items.clear();
        add("paste", R.id.menu_paste, R.string.action_paste);
        add("new", R.id.menu_new, R.string.action_new);
        add("view", R.id.menu_view, R.string.action_view);
        add("sort", R.id.menu_sort, R.string.action_sort);
        add("address", R.id.menu_address, R.string.action_address);
        add("properties", R.id.menu_properties, R.string.property_title);
        add("history", R.id.menu_history, R.string.location_history);
        add("windows", R.id.menu_windows, R.string.action_windows);
        add("ftp_server", R.id.menu_ftp_server, R.string.ftp_server_start_wifi);
        add("settings", R.id.menu_settings, R.string.action_settings);
        // "extra" has no item id and filter never returns it; its click opens the whole options
        // menu rather than dispatching one item.
        items.put("extra", new ActionMenuItem(0, activity.getString(R.string.action_more))
                .withClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        activity.openOptionsMenu();
                        return true;
                    }
                }));
    }

    private void add(String name, int menuId, int titleRes) {
        // The item carries the real menu id, so the window's onOptionsItemSelected handles it as
        // if it had been picked from the options menu, and its boolean becomes the click result.
        items.put(name, new ActionMenuItem(0, activity.getString(titleRes)).withItemId(menuId)
                .withClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return activity.onOptionsItemSelected(item);
                    }
                }));
    }

    /** No folder listed. */
    public void reset() {
        path = null;
    }

    /** The folder listed now; items are those it shows (unused). */
    public void loadPath(String path, List<FileSystemEntry> items) {
        this.path = path;
    }

    /**
     * The names of the actions that apply to the listing, by the window's own rules: paste with
     * files on the clipboard and new in a local folder, neither in the recycle bin; properties of
     * the folder listed; view, sort, address, history, windows, the FTP server and settings always.
     */
    public String[] filter(ListingState state) {
        List<String> names = new ArrayList<>();
        // A flagged listing gets neither paste nor new, whatever the clipboard holds.
        if (!state.isFlagged && !activity.getClipboardFiles().isEmpty()) {
            names.add("paste");
        }
        // Only listing type 0 offers "new".
        if (!state.isFlagged && state.type == 0) {
            names.add("new");
        }
        names.add("view");
        names.add("sort");
        names.add("address");
        // path is set only by loadPath and cleared only by reset, so "properties" appears once a
        // folder has been loaded and until the next reset.
        if (path != null) {
            names.add("properties");
        }
        names.add("history");
        names.add("windows");
        names.add("ftp_server");
        names.add("settings");
        // The names come out in a fixed order that matches init, so each one can be looked up in
        // getItemMap.
        return names.toArray(new String[0]);
    }

    public Map<String, ActionMenuItem> getItemMap() {
        // Returns the live map, not a copy, so a later init is seen by anyone holding it.
        return items;
    }

    /**
     * Lists the main window's folder again when it holds one of the files.
     */
    public static void reloadFiles(List<FileSystemEntry> files) {
        FileExplorerActivity main = FileExplorerActivity.getInstance();
        String current = main == null ? null : main.getCurrentPath();
        // With no main window, or one that lists no folder, nothing reloads.
        if (current == null) {
            return;
        }
        for (FileSystemEntry file : files) {
            // Returns at the first match, so the window reloads at most once per call. For
            // example, three changed files all in the listed folder cause one reload, not three.
            if (PathUtils.isSamePath(current, file.getParentPath())) {
                main.reload();
                return;
            }
        }
    }
}
