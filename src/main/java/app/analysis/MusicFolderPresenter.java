package app.analysis;

import android.app.Activity;

import com.pelvorix.android.view.AddressBarFolderChooser;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.List;

public class MusicFolderPresenter extends FolderPickerBase {
    private AddressBarFolderChooser view;
    private int color;
    public MusicFolderPresenter(AddressBarFolderChooser folderChooserActivity) {
        super(folderChooserActivity);
        this.view = folderChooserActivity;
        view.setSpanMode(6);
        Activity activity = folderChooserActivity.getActivity();
        activity.setTitle(R.string.auto_backup_choose_folder);
        view.setAddressBarVisible(false);
        color = activity.getResources().getColor(R.color.window_txt_color_b66);
    }

    @Override
    public void initPicker() {
        view.clearItems();
        loadFoldersAsync("music://");
    }

    @Override
    public void onBindItem(BaseFileGridViewWrapper.ItemHolder holder, int position) {
        FileSystemEntry file = view.getItems().get(position);
        // Unboxes the "item_count" extra, so each loaded entry must carry an Integer there; a
        // missing value throws here.
        int count = (Integer) file.getExtra("item_count");
        holder.titleView.setTexts(view.getContext().getString(R.string.auto_backup_num_of_audio, count), "", "");
        holder.titleView.setTextColor(color);
    }

    @Override
    public void onPendingSelectionApplied(List<FileSystemEntry> items) {
        restoreSelection(items, 3);
    }

    @Override
    public void confirmSelection() {
        saveSelection(3);
    }
}
