/*
 * Shared selection logic for folder pickers over a BaseFolderGridViewWrapper. Folders stored in
 * AutoBackupDatabase are counted in existingCount; changes made on screen collect in pendingAdds
 * and pendingRemovals until saveSelection writes them and finishes the activity. loadFoldersAsync
 * lists files off the main thread, groups them into parent folders with an item count, sorts them,
 * and posts them to the view, which clears the pending lists. restoreSelection and saveState carry
 * the pending lists across recreation through PendingSelection.
 */
package app.analysis;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.ui.autobackup.activity.PendingSelection;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.android.view.AddButtonHolder;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.view.BaseFolderGridViewWrapper;
import com.pelvorix.android.util.PickerCallbacks;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.NamedFileEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class FolderPickerBase implements FolderPicker {
    /**
     * Folders deselected this session that are already stored, and folders selected this session;
     * saveSelection applies both. saveState hands these same list objects to PendingSelection.
     */
    private final List<FileSystemEntry> pendingRemovals = new ArrayList<>();
    private final List<FileSystemEntry> pendingAdds = new ArrayList<>();
    private final BaseFolderGridViewWrapper folderView;
    /**
     * Number of folders already stored for the picker's type. It is set by restoreSelection or a
     * subclass and kept in step by saveSelection.
     */
    protected int existingCount;


    public FolderPickerBase(BaseFolderGridViewWrapper wrapper) {
        this.folderView = wrapper;
    }

    @Override
    public boolean onBackPressed() {
        // By default back is not consumed, so the host handles it.
        return false;
    }

    protected void loadFoldersAsync(String path) {
        // Listing and grouping run on a cached thread pool; only the final publish returns to the
        // view's thread.
        ThreadPools.executeCached(() -> {
            loadFolders(path);
        });
    }


    private void loadFolders(String path) {
        List<FileSystemEntry> rawList;
        try {
            FileSystemManager fsm = FileSystemManager.getInstance();
            rawList = fsm.listFiles(path);
        } catch (FileSystemException exception) {
            // A listing failure yields an empty folder list instead of an error.
            rawList = new ArrayList<>();
        }
        // Group the files by their parent folder, counting the items in each folder
        Map<String, NamedFileEntry> map = new HashMap<>();
        List<FileSystemEntry> list = new ArrayList<>();
        for (FileSystemEntry rawFile : rawList) {
            // For example, /a/x.jpg, /a/y.jpg and /b/z.jpg give folder /a with item_count 2 and
            // folder /b with item_count 1. Files whose parent folder is excluded are skipped.
            String parentPath = PathUtils.getParentPath(rawFile.getFullPath());
            if (PathUtils.isExcluded(parentPath))
                continue;
            if (map.containsKey(parentPath)) {
                NamedFileEntry namedFileEntry1 = map.get(parentPath);
                namedFileEntry1.putExtra("item_count", (Integer) namedFileEntry1.getExtra("item_count") + 1);
            } else {
                NamedFileEntry namedFileEntry = new NamedFileEntry(parentPath);
                namedFileEntry.putExtra("item_count", 1);
                map.put(parentPath, namedFileEntry);
                list.add(namedFileEntry);
                // The hook runs once per distinct folder and on the background thread, not the
                // main thread.
                onFolderSelected(namedFileEntry);
            }
        }
        // Sorting happens before the post, so the view receives the list already in comparator
        // order.
        Collections.sort(list, folderView.getComparator());
        folderView.getRootView().post(() -> {
            // Publishing clears pendingAdds and pendingRemovals, so a reload drops any unsaved
            // selection.
            publishFolders(list);
        });
    }

    protected void onFolderSelected(FileSystemEntry fileEntry) {
    }

    /**
     * Starts selection mode with one folder. It is ignored if selection mode is already on,
     * refused with a toast at the limit, and does nothing for a null item. For example, with N 5
     * and 5 stored folders, canSelectMore(5) is true and only the toast appears.
     */
    protected void selectFolder(int N, int index) {
        if (folderView.isSelectionMode())
            return;
        if (canSelectMore(N)) {
            Toaster.showText(folderView.getContext().getString(R.string.auto_backup_up_to_n_folders, N));
            return;
        }
        FileSystemEntry fileEntry = folderView.getItem(index);
        if (fileEntry == null)
            return;
        // Excluded parents are refused here as well as during listing, because the item may come
        // from elsewhere than the grouped listing.
        if (PathUtils.isExcluded(fileEntry.getParentPath())) {
            Toaster.showResource(R.string.operation_not_supported_message);
            return;
        }
        folderView.setSelectionMode(true);
        pendingAdds.add(fileEntry);
        folderView.notifyItemChanged(index);
    }

    private void publishFolders(List<FileSystemEntry> list) {
        refreshFolderList(list);
    }

    private void refreshFolderList(List<FileSystemEntry> list) {
        folderView.clearItems();
        pendingAdds.clear();
        pendingRemovals.clear();
        folderView.setItems(list);
    }


    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View view, int pos) {
        return false;
    }

    @Override
    public boolean onItemSelected(RecyclerView recyclerView, View view, int pos, boolean fromUser, boolean selected) {
        selectFolder(5, pos);
        return true;
    }

    @Override
    public void onBindItem(BaseFileGridViewWrapper.ItemHolder itemHolder, int position) {

    }

    @Override
    public void updateConfirmButton() {
        // Requires the wrapper to implement AddButtonHolder. The button is enabled first so only
        // the zero-selection case disables it.
        TextView button = ((AddButtonHolder) folderView).getAddButton();
        button.setEnabled(true);
        if (folderView.getSelectedCount() == 0) {
            button.setText(R.string.at_least_one_folder);
            button.setEnabled(false);
        } else {
            button.setText(folderView.getContext().getString(R.string.confirm_size, folderView.getSelectedCount()));
        }
    }

    @Override
    public boolean onGridItemClick(FeaturedGridViewWrapper.GridViewHolder itemHolder, int position) {
        return toggleFolder(position, 5);
    }

    /**
     * Returns true when the click is refused, at the limit or for an excluded parent, and false
     * after toggling. The limit only applies when adding.
     */
    protected boolean toggleFolder(int index, int N) {
        boolean selected = folderView.isSelected(index);
        if (!selected && canSelectMore(N)) {
            Toaster.showText(folderView.getContext().getString(R.string.auto_backup_up_to_n_folders, N));
            return true;
        }
        FileSystemEntry fileEntry = folderView.getItems().get(index);
        if (PathUtils.isExcluded(fileEntry.getParentPath())) {
            Toaster.showResource(R.string.operation_not_supported_message);
            return true;
        }
        if (selected) {
            // Dropping a folder added this session just undoes the add. Dropping a stored folder
            // records a removal.
            boolean removed = pendingAdds.remove(fileEntry);
            if (!removed)
                pendingRemovals.add(fileEntry);
        } else {
            // Reselecting a folder removed this session cancels the removal instead of adding it
            // twice.
            boolean removed = pendingRemovals.remove(fileEntry);
            if (!removed)
                pendingAdds.add(fileEntry);
        }
        return false;
    }

    // True once the resulting number of selected folders has reached the limit N
    @Override
    public boolean canSelectMore(int N) {
        // For example, 4 stored, 2 added and 1 removed gives 5, so with N 5 this returns true.
        int selectedCount = pendingAdds.size() + existingCount - pendingRemovals.size();
        return selectedCount >= N;
    }

    /**
     * Deletes each pending removal, then saves all pending adds in one call, keeping existingCount
     * in step. The result is set before finish() so the caller receives the final count.
     */
    protected void saveSelection(int type) {
        FolderRecord record = new FolderRecord();
        for (FileSystemEntry entry : pendingRemovals) {
            // The one record object is reused for each removal; removeFolder is called before the
            // next path overwrites it.
            record.path = entry.getFullPath();
            record.type = type;
            AutoBackupDatabase.getInstance(folderView.getContext()).removeFolder(record);
            existingCount -= 1;
        }
        ArrayList<FolderRecord> list = new ArrayList<>();
        for (FileSystemEntry entry : pendingAdds) {
            record = new FolderRecord();
            record.path = entry.getFullPath();
            record.type = type;
            list.add(record);
            existingCount += 1;
        }
        AutoBackupDatabase.getInstance(folderView.getContext()).saveFolders(list);
        returnFolderCount(existingCount);
        folderView.getActivity().finish();
    }

    /**
     * Enters selection mode and counts stored folders, then merges any saved pending adds and
     * removals into both the pending lists and the marked paths. The saved lists are cleared so
     * they apply once, and every row whose path ends up marked is redrawn.
     */
    protected void restoreSelection(List<FileSystemEntry> folderList, int type) {
        folderView.setSelectionMode(true);
        HashSet<String> paths = loadBackedUpPaths(type);
        existingCount = paths.size();
        PendingSelection pendingSelection = PendingSelection.current();
        if (pendingSelection != null) {
            for (FileSystemEntry entry : pendingSelection.pendingAdds) {
                pendingAdds.add(entry);
                paths.add(entry.getFullPath());
            }
            pendingSelection.pendingAdds.clear();
            for (FileSystemEntry entry : pendingSelection.pendingRemovals) {
                pendingRemovals.add(entry);
                paths.remove(entry.getFullPath());
            }
            pendingSelection.pendingRemovals.clear();
        }
        for (int i = 0; i < folderList.size(); ++i) {
            FileSystemEntry entry = folderList.get(i);
            if (paths.contains(entry.getFullPath())) {
                folderView.notifyItemChanged(i);
            }
        }
    }

    /**
     * Paths stored for the given type, as a set for fast lookup by full path.
     */
    private HashSet<String> loadBackedUpPaths(int type) {
        ArrayList<FolderRecord> records = AutoBackupDatabase.getInstance(this.folderView.getContext()).loadFolders(type);
        HashSet<String> paths = new HashSet();
        for (FolderRecord record : records) {
            paths.add(record.path);
        }
        return paths;
    }


    @Override
    public void onFoldersChanged(List<FileSystemEntry> list) {
    }

    /** The confirm button: a media picker (PickerCallbacks) saves its choice as it does when left. */
    @Override
    public void confirmSelection() {
        if (this instanceof PickerCallbacks) {
            ((PickerCallbacks) this).onSwitchMode();
        }
    }


    @Override
    public void clearSelection(boolean selectionMode) {
        pendingAdds.clear();
        pendingRemovals.clear();
    }

    @Override
    public void onPendingSelectionApplied(List<FileSystemEntry> list) {

    }

    @Override
    public void showEmptyHint(TextView hintView) {
        hintView.setText(R.string.folder_empty);
    }

    @Override
    public void saveState(PendingSelection pendingSelection) {
        // Hands over the live lists, not copies, so later changes here are visible through
        // pendingSelection.
        pendingSelection.pendingRemovals = pendingRemovals;
        pendingSelection.pendingAdds = pendingAdds;
    }

    /**
     * Sets RESULT_OK with the count under "extra_folder_count" but does not finish the activity.
     * Needs a non-null activity.
     */
    final void returnFolderCount(int count) {
        Activity activity = folderView.getActivity();
        Intent intent = new Intent();
        intent.putExtra("extra_folder_count", count);
        activity.setResult(Activity.RESULT_OK, intent);
    }
}
