/*
 * Lists the folders stored as type 4 in the auto-backup database and lets the user remove them in
 * bulk. In normal mode the confirm button switches the chooser to mode 2 to add folders. In
 * selection mode it asks for confirmation and then deletes the selected records. existingCount,
 * kept with the base class, tracks how many stored folders remain and is passed back through
 * returnFolderCount after each removal. While in selection mode, the selection is saved to
 * FolderChooserState and restored once from there when items are reloaded.
 */
package app.analysis;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.ui.autobackup.activity.FolderChooserState;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.view.AddressBarFolderChooser;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.local.LocalFileSystem;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileTypePresenter extends FolderPickerBase {
    private AddressBarFolderChooser view;

    public FileTypePresenter(AddressBarFolderChooser folderChooserActivity) {
        super(folderChooserActivity);
        this.view = folderChooserActivity;
        view.setSpanMode(3);
        view.setAddressBarVisible(false);
        folderChooserActivity.getActivity().setTitle(R.string.auto_backup_file_text);
    }

    @Override
    public void initPicker() {
        // Each stored path becomes a local file entry, and the list is sorted with the view's
        // comparator before display, so list positions follow that order and not the database
        // order.
        ArrayList<FolderRecord> folders = AutoBackupDatabase.getInstance(view.getContext()).loadFolders(4);
        // The baseline count of stored folders; removeSelectedFolders decrements it for each
        // record that is actually deleted.
        existingCount = folders.size();

        List files = new ArrayList<>();
        for (FolderRecord item : folders) {
            FileSystemEntry entry3 = LocalFileSystem.getFileEntry(item.path);
            files.add(entry3);
        }
        view.clearItems();
        Collections.sort(files, view.getComparator());
        view.setItems(files);
    }

    @Override
    public void updateConfirmButton() {
        TextView confirm = view.getAddButton();
        // Enabled by default; the only case that disables it is selection mode with nothing
        // selected.
        confirm.setEnabled(true);
        if (view.isSelectionMode()) {
            confirm.setText(R.string.action_delete);
            if (view.getSelectedCount() == 0) {
                confirm.setEnabled(false);
            }
        } else {
            if (view.getItems() == null || view.getItems().isEmpty()) {
                confirm.setText(R.string.auto_backup_add_folder);
            } else {
                confirm.setText(R.string.auto_backup_add_more_folder);
            }
        }
    }

    @Override
    public boolean onBindFeaturedItem(FeaturedGridViewWrapper.GridViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onFoldersChanged(List<FileSystemEntry> items) {
        // When the last folder is gone, selection mode is left so the button goes back to the
        // add-folder text.
        if (items.isEmpty()) {
            view.setSelectionMode(false);
        }
    }

    @Override
    public void onPendingSelectionApplied(List<FileSystemEntry> items) {
        FolderChooserState state = FolderChooserState.getInstance();
        if (state != null) {
            // Only filled by saveState while in selection mode; it is cleared after use so the
            // same selection is not applied again on the next reload.
            List<FileSystemEntry> pendingItems = state.pendingFolders;
            if (!pendingItems.isEmpty()) {
                view.setSelectionMode(true);
                for (int i = 0; i < items.size(); i++) {
                    FileSystemEntry item = items.get(i);
                    // contains relies on FileSystemEntry equality between saved entries and freshly
                    // loaded ones.
                    if (pendingItems.contains(item)) {
                        view.selectItem(i);
                    }
                }
                pendingItems.clear();
            }
        }
    }

    @Override
    public boolean onItemSelected(RecyclerView parent, View view, int position, boolean hasMore, boolean previousItemSelected) {
        // A tap outside selection mode enters it and selects the tapped row; in every case the tap
        // is reported as handled.
        if (!this.view.isSelectionMode()) {
            this.view.setSelectionMode(true);
            this.view.selectItem(position);
        }
        return true;
    }

    @Override
    public void confirmSelection() {
        if(view.isSelectionMode()){
            BaseDialog dialog = new BaseDialog(view.getContext());
            dialog.setConfirmButton(view.getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeSelectedFolders();
                    dialog.dismiss();
                }
            });
            dialog.setCancelButton(view.getContext().getString(R.string.confirm_cancel),null);
            dialog.setMessage(view.getContext().getString(R.string.auto_backup_confirm_remove));
            dialog.show();
        } else {
            // Outside selection mode, confirm switches the chooser to mode 2 to add folders.
            view.switchMode(2);
        }
    }

    private void removeSelectedFolders(){
        List<FileSystemEntry> selectedItem = view.getSelectedItems();
        // One record is reused for every entry; only its path changes between removals, and the
        // type stays 4.
        FolderRecord item = new FolderRecord();
        for (FileSystemEntry file:
             selectedItem) {
            item.type = 4;
            item.path = file.getFullPath();

            // The count drops only for records the database reports as removed. For example, with
            // 3 stored folders, 2 selected and one removal failing, the count ends at 2, even
            // though both entries leave the list below.
            if (AutoBackupDatabase.getInstance(view.getContext()).removeFolder(item)) {
                existingCount--;
            }
        }
        view.getItems().removeAll(selectedItem);
        view.getRecyclerView().getAdapter().notifyDataSetChanged();
        view.setSelectionMode(false);

        // The updated number of stored folders is reported back to the caller of the chooser.
        returnFolderCount(existingCount);
    }

    @Override
    public void showEmptyHint(TextView emptyHint) {
        emptyHint.setText(R.string.auto_backup_no_folder);
    }

    @Override
    public void saveState(FolderChooserState state) {
        super.saveState(state);
        if (view.isSelectionMode()) {
            // The selection is stored here and put back by onPendingSelectionApplied.
            state.pendingFolders = view.getSelectedItems();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode; only a second press goes to the base class.
        if (view.isSelectionMode()) {
            view.setSelectionMode(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View v, int position) {
        // Long clicks are consumed and do nothing.
        return true;
    }
}
