/*
 * Dialog that browses images in a two-column grid starting at the gallery buckets root, opening
 * folders on tap and showing the open folder's name, with an item count when the entry carries
 * one. The constructor inflates the layout from getLayoutId, then builds the grid inside
 * gridview_files_local; subclasses can override both hooks, and these calls run before the
 * subclass's own field initializers. The up panel is shown and the grid's up action enabled only
 * away from the root, and the grid is released when the dialog is dismissed.
 */
package com.pelvorix.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.List;

public class ImageChooserDialog extends BaseDialog {

    protected View localContainer;
    protected View panelUp;
    protected Activity activity;
    protected ItemsListener listener;
    protected com.pelvorix.android.view.FileGridViewWrapper fileGrid;
    protected TextView folderName;

    /**
     * The dismiss listener reads fileGrid only when it fires, after initFileGrid has set it;
     * initViews must run first because initFileGrid adds the grid to localContainer.
     */
    public ImageChooserDialog(Activity activity, ItemsListener listener) {
        super(activity);
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fileGrid.release();
            }
        });
        this.activity = activity;
        this.listener = listener;
        initViews(activity);
        initFileGrid();
    }

    protected void initViews(Context context) {
        LayoutInflater li = WrappedLayoutInflater.wrap(context);
        View mainView = li.inflate(getLayoutId(), null);
        mainView.setMinimumWidth(1000);
        setContentView(mainView);
        // panel_up and folder_name are optional: a layout without panel_up gets no up action and
        // no folder label.
        localContainer = (ViewGroup) findViewById(R.id.gridview_files_local);
        panelUp = (ViewGroup) findViewById(R.id.panel_up);
        if (panelUp != null) {
            panelUp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Goes up in whichever grid getActiveGrid returns, so a subclass with several
                    // grids reuses this handler.
                    getActiveGrid().goUp();
                }
            });
            folderName = (TextView) findViewById(R.id.folder_name);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener set in the constructor also calls release on dismiss.
        if (fileGrid != null) fileGrid.release();
    }

    protected com.pelvorix.android.view.FileGridViewWrapper getActiveGrid() {
        return fileGrid;
    }

    protected void initFileGrid() {
        // Builds the grid only once; a later call keeps the existing one.
        if (fileGrid == null) {
            fileGrid = new com.pelvorix.android.view.FileGridViewWrapper(activity, null, null, true) {

                @Override
                protected int getFolderItemLayout() {
                    return R.layout.grid_view_image_folder_item;
                }

                @Override
                protected int getFileItemLayout() {
                    return R.layout.grid_view_image_file_item;
                }

                @Override
                public void setViewMode(int viewMode) {
                    this.viewMode = viewMode;
                    layoutManager.setSpanCount(2);
                }
            };
            fileGrid.setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
            fileGrid.setViewMode(11);
            fileGrid.setOnItemClickListener(new FeaturedGridViewWrapper.ItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View view, int position) {
                    FileSystemEntry entry3 = getActiveGrid().getItem(position);
                    // Only folders react here; taps on files do nothing in this dialog.
                    if (entry3.getFileType().isDirectory()) {
                        fileGrid.openFolder(entry3);
                        if (folderName != null) {
                            // With an item_count extra the label carries the count and is
                            // shortened in the middle so both ends stay visible; otherwise the
                            // plain name is cut at the end.
                            Object itemCount = entry3.getExtra("item_count");
                            if (itemCount != null) {
                                folderName.setText(fileGrid.formatNameWithCount(entry3.getName(), itemCount));
                                folderName.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
                            } else {
                                folderName.setText(entry3.getName());
                                folderName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                            }
                        }

                    }
                }
            });
            ((ViewGroup) localContainer).addView(fileGrid.getContentView());
            fileGrid.setOnPathChangedListener(pathListener);
            // Posted to the grid's view so browsing starts later from the UI thread's message
            // queue, after construction finishes.
            fileGrid.getContentView().post(new Runnable() {
                @Override
                public void run() {
                    fileGrid.browseTo("gallery://local/buckets/");
                }
            });
        }
    }

    public void updateGridState(boolean setData) {
        // Reapplying the current mode resets the column count before the reload.
        fileGrid.setViewMode(fileGrid.getViewMode());
        fileGrid.reload(false);
    }

    protected int getLayoutId() {
        return R.layout.image_chooser;
    }

    protected BaseFileGridViewWrapper.PathChangedListener pathListener = new BaseFileGridViewWrapper.PathChangedListener() {
        @Override
        public void onPathChanged(String newPath, boolean success) {
            // Forwards with up set to true; neither success nor up changes what the handler does.
            onPathChanged(newPath, success, true);
        }

        @Override
        public void onPathChanged(String newPath, boolean success, boolean up) {
            if (panelUp != null) {
                // Checks the active grid, so in a subclass the panel follows whichever grid is
                // showing.
                if (getActiveGrid().isRoot()) {
                    panelUp.setVisibility(View.GONE);
                    getActiveGrid().setUpEnabled(false);
                } else {
                    panelUp.setVisibility(View.VISIBLE);
                    getActiveGrid().setUpEnabled(true);
                }
            }
        }
    };

    /**
     * Receives the entries the user picked.
     */
    public interface ItemsListener {
        void onItemsSelected(List<FileSystemEntry> files);
    }

}
