/*
 * Folder picker for the general folder backup (record type 4). It uses an address-bar file browser
 * that lets the user navigate and then multi-select up to 10 folders. initPicker restores or picks
 * a start path and loads the already stored type-4 paths. confirmSelection saves only the new
 * paths and reports the new total to the activity through returnFolderCount. PendingSelection
 * carries the browsed path and the selected entries across recreation; the base class handles
 * limits and pending adds and removals.
 */
package app.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.android.ui.autobackup.activity.PendingSelection;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.AddressBarFolderChooser;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseFolderPresenter extends FolderPickerBase {
    private AddressBarFolderChooser pickerView;
    /**
     * Filled in initPicker and used by confirmSelection to skip folders that are already stored.
     */
    private ArrayList<String> backedUpPaths = new ArrayList<>();

    public ChooseFolderPresenter(AddressBarFolderChooser view) {
        super(view);
        pickerView = view;
        pickerView.setSpanMode(3);
    }

    @Override
    public boolean onBackPressed() {
        // Back always counts as handled. It first leaves selection mode, then goes up one folder,
        // and at the top refreshes the header and calls switchMode(1).
        if (pickerView.isSelectionMode()) {
            pickerView.exitSelectionMode();
            pickerView.setSelectionMode(false);
            return true;
        }
        if (pickerView.canNavigateUp()) {
            pickerView.navigateUp();
        } else {
            pickerView.refreshHeader();
            pickerView.switchMode(1);
        }
        return true;
    }

    @Override
    public void initPicker() {
        PendingSelection pendingSelection = PendingSelection.current();
        // A saved pendingPath wins over the default path. It is cleared after use, so a later init
        // starts from the default.
        if (pendingSelection == null || pendingSelection.pendingPath == null) {
            pickerView.navigateTo(PathUtils.getDefaultPath());
        } else {
            pickerView.setCurrentPath(pendingSelection.pendingPath);
            pendingSelection.pendingPath = null;
        }
        pickerView.refreshList();
        pickerView.refreshHeader();
        pickerView.getActivity().setTitle(R.string.auto_backup_choose_folder);
        pickerView.setAddressBarVisible(true);
        // existingCount is set from the stored type-4 records, so the 10-folder limit counts
        // folders saved earlier.
        List<FolderRecord> folderRecords = AutoBackupDatabase.getInstance(pickerView.getContext()).loadFolders(4);
        for (FolderRecord record : folderRecords) {
            backedUpPaths.add(record.path);
        }
        existingCount = folderRecords.size();
    }

    @Override
    public boolean onItemSelected(RecyclerView recyclerView, View view, int pos, boolean fromUser, boolean selected) {
        // Uses a limit of 10 folders instead of the base class's 5.
        selectFolder(10, pos);
        return true;
    }


    @Override
    public void confirmSelection() {
        ArrayList<FolderRecord> list = new ArrayList<>();
        for (FileSystemEntry entry3 : pickerView.getSelectedItems()) {
            if (backedUpPaths.contains(entry3.getFullPath()))
                continue;
            FolderRecord record = new FolderRecord();
            record.path = entry3.getFullPath();
            record.type = 4;
            list.add(record);
        }
        AutoBackupDatabase.getInstance(pickerView.getContext()).saveFolders(list);
        existingCount += list.size();
        pickerView.switchMode(1);
        pickerView.setSelectionMode(false);
        returnFolderCount(existingCount);
    }

    @Override
    public boolean onGridItemClick(FeaturedGridViewWrapper.GridViewHolder itemHolder, int position) {
        // Outside selection mode it returns false without toggling. Inside it, the click toggles
        // the folder against the 10 limit.
        if (!pickerView.isSelectionMode())
            return false;
        return toggleFolder(position, 10);
    }

    @Override
    public void onFoldersChanged(List<FileSystemEntry> list) {
        // Leaves selection mode when the listing becomes empty, since nothing is left to select.
        if (list.isEmpty()) {
            pickerView.setSelectionMode(false);
        }
    }

    @Override
    public void onPendingSelectionApplied(List<FileSystemEntry> list) {
        // Re-marks rows whose entries were selected before recreation. The match uses
        // FileSystemEntry.equals. The saved list is then cleared, so this happens only once.
        PendingSelection pendingSelection = PendingSelection.current();
        if (pendingSelection != null) {
            List<FileSystemEntry> toSelect = pendingSelection.pendingSelection;
            if (!toSelect.isEmpty()) {
                pickerView.setSelectionMode(true);
                for (int i = 0; i < list.size(); ++i)
                    if (toSelect.contains(list.get(i))) {
                        pickerView.notifyItemChanged(i);
                    }
                toSelect.clear();
            }
        }
    }

    @Override
    public void saveState(PendingSelection pendingSelection) {
        super.saveState(pendingSelection);
        // Beyond the pending adds and removals saved by the base class, this picker also keeps its
        // selected items while in selection mode.
        if (pickerView.isSelectionMode()) {
            pendingSelection.pendingSelection = pickerView.getSelectedItems();
        }
    }
}
