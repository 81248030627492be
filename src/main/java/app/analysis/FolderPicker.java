/*
 * Contract between a folder grid view and the presenter that drives it. It covers back handling,
 * first setup, the selection limit check, per-item bind, click, select and long-click callbacks,
 * the confirm button text, listing changes, the empty-list hint, clearing and restoring a
 * selection, and final confirmation.
 */
package app.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.ui.autobackup.activity.PickerCallback;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;

import java.util.List;

public interface FolderPicker extends PickerCallback {
    boolean onBackPressed();

    void initPicker();

    /**
     * In FolderPickerBase this returns true once the selection would reach the limit N, so true
     * means no more may be added.
     */
    boolean canSelectMore(int N);

    public void onBindItem(BaseFileGridViewWrapper.ItemHolder itemHolder, int position);

    public boolean onGridItemClick(FeaturedGridViewWrapper.GridViewHolder itemHolder, int position);

    void updateConfirmButton();

    boolean onItemSelected(RecyclerView recyclerView, View view, int pos, boolean fromUser, boolean selected);

    boolean onItemLongClick(RecyclerView recyclerView, View view, int pos);

    public void onFoldersChanged(List<FileSystemEntry> list);

    public void showEmptyHint(TextView hintView);

    public void clearSelection(boolean refresh);

    public void onPendingSelectionApplied(List<FileSystemEntry> list);

    void confirmSelection();
}
