/*
 * Shows a folder grid with a hidden address bar for picking image (mode 3) or video (mode 4)
 * folders, sharing the folder state and hidden-file filter of AddressBarFolderChooser. The
 * constructor picks one nested presenter, and nothing here switches it later. Each nested
 * presenter loads folders asynchronously from its own scheme, keeps entries of its media type, and
 * stores a thumbnail extra on a selected folder. Binding, selection, list changes, empty hints,
 * back presses and state saving go through that presenter, and a new selection can be refused with
 * a toast naming a limit of five.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.ui.addressbar.AddressBarStyles;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupCallback;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupState;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PickerCallbacks;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.FolderPicker;
import app.analysis.FolderPickerBase;

import java.util.List;

public class MediaFolderChooser extends BaseFolderGridViewWrapper implements AutoBackupCallback, AddButtonHolder {

    /**
     * Set once by switchMode in the constructor and never replaced.
     */
    private FolderPicker presenter;
    private final TextView addButton;

    public MediaFolderChooser(Activity activity, int mode) {
        super(activity, AddressBarFolderChooser.createFolderState(), null);
        addButton = (TextView) findView(R.id.btn_add);
        addButton.setOnClickListener(this::onAddClicked);
        hideAddressBar();
        setTextColor(ContextCompat.getColor(this.getContext(), R.color.window_txt_color_bcc));
        setFilter(AddressBarFolderChooser.createHiddenFileFilter());
        // switchMode throws for modes other than 3 and 4, so construction fails on them.
        switchMode(mode);
        // Folder list changes go to the presenter, then the confirm button is refreshed.
        setChangeListener((FeaturedGridViewWrapper.ChangeListener<FileSystemEntry>) (list) -> {
            updateList(list);
        });
    }

    private void onAddClicked(View ___) {
        presenter.confirmSelection();
    }

    private void updateList(List current) {
        presenter.onFoldersChanged(current);
        presenter.updateConfirmButton();
    }

    private void hideAddressBar() {
        findView(R.id.address_bar).setVisibility(View.GONE);
        AddressBarStyles.AddressBarStyle style = new AddressBarStyles.AddressBarStyle();
        style.normalArrow = getContext().getResources().getDrawable(R.color.transparent);
        style.selectedArrow = getContext().getResources().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
        style.textColorRes = R.color.window_addressbar_text;
        style.showSeparators = false;
        style.separatorPadding = 0;
        style.separatorDrawable = getContext().getResources().getDrawable(R.drawable.arrow_gray);
    }

    @Override
    protected void bindItem(FeaturedGridViewWrapper.GridViewHolder holder, int position) {
        FolderPicker p = presenter;
        if (p != null && holder instanceof BaseFileGridViewWrapper.ItemHolder) {
            p.onBindItem((BaseFileGridViewWrapper.ItemHolder) holder, position);
        }
    }

    @Override
    protected void selectItem(FeaturedGridViewWrapper.GridViewHolder holder, int position, boolean value) {
        // Only selecting is checked: when canSelectMore(5) returns true, a toast naming 5 folders
        // is shown and the selection is dropped before the presenter or base class see it;
        // deselecting always goes through.
        if (value) {
            if (presenter.canSelectMore(5)) {
                Toaster.showText(getContext().getString(R.string.auto_backup_up_to_n_folders, Integer.valueOf(5)));
                return;
            }
        }
        // The presenter hears of the change before the base class applies it.
        presenter.onGridItemClick(holder, position);
        super.selectItem(holder, position, value);
    }

    @Override
    public void setSelectionMode(boolean ___) {
        // Unlike AddressBarFolderChooser, the presenter's selection is not cleared here; only the
        // confirm button is refreshed.
        super.setSelectionMode(___);
        FolderPicker p = presenter;
        if (p != null) {
            p.updateConfirmButton();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auto_backup_choose_folder;
    }


    @Override
    public void onViewCreated() {

    }

    @Override
    public TextView getAddButton() {
        return addButton;
    }

    public static class ImageFolderChooser extends FolderPickerBase implements PickerCallbacks {

        private MediaFolderChooser owner;

        public ImageFolderChooser(MediaFolderChooser owner) {
            super(owner);
            this.owner = owner;
            owner.getActivity().setTitle(R.string.auto_backup_choose_folder);
        }

        @Override
        public void initPicker() {
            // prepareView runs before the asynchronous load starts.
            owner.prepareView();
            loadFoldersAsync("pic://");
        }

        @Override
        public boolean filter(Object obj) {
            return isImageFile((FileSystemEntry) obj);
        }

        @Override
        public void onSwitchMode() {
            // Slot 1 pairs this save with the restore in onPendingSelectionApplied; the video
            // presenter uses 2, so the two selections are kept apart.
            saveSelection(1);
        }

        @Override
        public void onPendingSelectionApplied(List<FileSystemEntry> list) {
            restoreSelection(list, 1);
        }

        @Override
        protected void onFolderSelected(FileSystemEntry dir) {
            // A selected folder gets a "thumb-file" extra built by createThumbnail, with this
            // presenter passed as its callback.
            dir.putExtra("thumb-file", BaseFolderGridViewWrapper.createThumbnail(dir, this));
        }

        public boolean isImageFile(FileSystemEntry file) {
            return FileTypeUtils.isImage(file.getFullPath());
        }

    }

    public static class VideoFolderChooser extends FolderPickerBase implements PickerCallbacks {

        private MediaFolderChooser owner;

        public VideoFolderChooser(MediaFolderChooser owner) {
            super(owner);
            this.owner = owner;
            owner.getActivity().setTitle(R.string.auto_backup_choose_folder);
        }

        @Override
        public void initPicker() {
            owner.prepareView();
            loadFoldersAsync("video://");
        }

        @Override
        public boolean filter(Object obj) {
            return isVideoFile((FileSystemEntry) obj);
        }

        @Override
        public void onSwitchMode() {
            saveSelection(2);
        }

        @Override
        public void onPendingSelectionApplied(List<FileSystemEntry> list) {
            restoreSelection(list, 2);
        }

        @Override
        protected void onFolderSelected(FileSystemEntry dir) {
            dir.putExtra("thumb-file", BaseFolderGridViewWrapper.createThumbnail(dir, this));
        }

        public boolean isVideoFile(FileSystemEntry file) {
            return FileTypeUtils.isVideo(file.getFullPath());
        }

    }

    @Override
    public void setItems(List<FileSystemEntry> items) {
        // The pending selection is reapplied only after the base class stores the items.
        super.setItems(items);
        FolderPicker p = presenter;
        if (p != null) {
            p.onPendingSelectionApplied(items);
        }
    }

    @Override
    protected void refreshEmptyState() {
        // The presenter fills the hint before the base class refresh runs.
        FolderPicker p = presenter;
        if (p != null) {
            p.showEmptyHint((TextView) emptyView);
        }
        super.refreshEmptyState();
    }

    @Override
    public boolean handleBackPressed() {
        FolderPicker p = presenter;
        if (p != null) {
            return p.onBackPressed();
        }
        return false;
    }

    /**
     * Each case builds the presenter, starts its folder load through initPicker, then sets the
     * confirm button; any mode other than 3 or 4 throws.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case 3:
                presenter = new ImageFolderChooser(this);
                presenter.initPicker();
                presenter.updateConfirmButton();
                return;
            case 4:
                presenter = new VideoFolderChooser(this);
                presenter.initPicker();
                presenter.updateConfirmButton();
                return;
            default:
                throw new IllegalArgumentException("wrong mode=" + mode);
        }
    }


    @Override
    public void fillState(AutoBackupState state) {
        // Only presenter state is saved; unlike AddressBarFolderChooser, no mode or file is
        // written.
        presenter.saveState(state);
    }

}
