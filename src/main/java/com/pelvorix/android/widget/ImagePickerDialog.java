package com.pelvorix.android.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.ui.navigation.TabIndicatorView;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImagePickerDialog extends ImageChooserDialog {

    View localToolButton;
    View netToolButton;
    private View netContainer;
    private RealViewSwitcher viewSwitcher;
    private TabIndicatorView tabIndicator;
    protected List<FileSystemEntry> items = new LinkedList<>();
    private boolean showLocal = true;

    private com.pelvorix.android.view.FileGridViewWrapper localView;

    /**
     * Set through setNeedsRefresh; the next show() refreshes the grids once and clears it.
     */
    protected boolean needsRefresh;
    private View toolSwitcher;


    public ImagePickerDialog(Activity activity, ItemsListener listener,
                             boolean showLocal) {
        // The super constructor calls this class's initViews and getLayoutId before the showLocal
        // initializer and the assignment below run, so those overrides must not read showLocal.
        super(activity, listener);
        this.showLocal = showLocal;
        toolSwitcher = findViewById(R.id.tool_switcher);
        toolSwitcher.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.disk_analyse_content_right_bg02));
        if (showLocal) {
            initLocalView();
        } else {
            toolSwitcher.setVisibility(View.GONE);
            // Without showLocal the switcher's child at index 1 is removed, leaving only screen 0.
            viewSwitcher.removeViewAt(1);
        }
        // Replaces the folder-name click handler the base class installed, so files can be picked.
        fileGrid.setOnItemClickListener(itemClickListener);
        View bottomGridLayout = fileGrid.getBottomView();
        if (bottomGridLayout != null) {
            bottomGridLayout.setVisibility(View.GONE);
        }

        setSingleButton(getString(R.string.confirm_cancel), null);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // super.dismiss releases fileGrid; localView exists only when showLocal was true.
        if (localView != null) localView.release();
    }

    private void initLocalView() {
        if (localView == null) {
            localView = new com.pelvorix.android.view.FileGridViewWrapper(activity,
                    null, null, true) {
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

                @Override
                public void updateFileList(List list) {
                    // Drop entries that cannot be shown here before handing the list to the adapter
                    List<FileSystemEntry> toRemove = new ArrayList<>();
                    for (FileSystemEntry entry : (List<FileSystemEntry>) list) {
                        // An entry is dropped when its parent is a network path that is also a
                        // root path, or a PCS path while the account is not logged in; removeAll
                        // changes the passed list itself.
                        if (PathUtils.isNetworkPath(entry.getParentPath()) && PathUtils.isRootPath(entry.getParentPath())) {
                            toRemove.add(entry);
                        } else if (PathUtils.isPcsPath(entry.getParentPath()) && !com.pelvorix.android.ui.pcs.PcsAccountManager.getInstance().isLoggedIn()) {
                            toRemove.add(entry);

                        }
                    }
                    list.removeAll(toRemove);
                    // headerItems, when set, go into the adapter ahead of the filtered entries.
                    if (headerItems != null) {
                        adapter.add(headerItems);
                    }
                    adapter.add(list);
                }
            };
            ((ViewGroup) netContainer).addView(localView.getContentView());
            localView.setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
            localView.setViewMode(11);
            localView.setOnItemClickListener(itemClickListener);
            localView.setOnPathChangedListener(pathListener);
            localView.getContentView().post(new Runnable() {
                @Override
                public void run() {
                    localView.browseTo("SP://");
                }
            });
            View bottomGridLayout = localView.getBottomView();
            if (bottomGridLayout != null) {
                bottomGridLayout.setVisibility(View.GONE);
            }

        }
    }

    protected com.pelvorix.android.view.FileGridViewWrapper getActiveGrid() {
        // Screen 0 maps to fileGrid and any other screen to localView; the base class's up panel,
        // path listener and item clicks all go through this.
        return viewSwitcher.getCurrentScreen() == 0 ? fileGrid : localView;
    }

    /**
     * Runs inside the base constructor, so fields assigned here must have no initializers, or
     * those would overwrite the values once the base constructor returns.
     */
    protected void initViews(Context context) {
        super.initViews(context);
        netContainer = (ViewGroup) findViewById(R.id.gridview_files_net);
        viewSwitcher = (RealViewSwitcher) findViewById(R.id.content_main);
        viewSwitcher.setCircular(false);
        tabIndicator = (TabIndicatorView) findViewById(R.id.indicatorView);

        viewSwitcher
                .setOnScreenSwitchListener(new RealViewSwitcher.OnScreenSwitchListener() {
                    @Override
                    public void onScrollStarted(int whichScreen) {
                    }

                    @Override
                    public void onScrolled(int whichScreen, float ratio) {
                        // Only scroll progress is used, to slide the tab indicator; the other
                        // callbacks do nothing.
                        tabIndicator.setScrollPosition(whichScreen, ratio);
                    }

                    @Override
                    public void onScrollToScreen(int whichScreen) {
                    }

                    @Override
                    public void onScreenSwitched(int newScreen) {
                    }

                    @Override
                    public void onScreenChanged(int screen) {

                    }
                });
        bindLocalButton();
        bindNetButton();
        tabIndicator.setScrollPosition(0, 0.0f);
    }

    private void bindLocalButton() {
        localToolButton = findViewById(R.id.tool_local);
        localToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snaps only from the other screen, so a tap on the current tab does nothing.
                if (viewSwitcher.getCurrentScreen() == 1) {
                    viewSwitcher.snapToScreen(0);
                }
            }
        });
    }

    private void bindNetButton() {
        netToolButton = findViewById(R.id.tool_net);
        netToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewSwitcher.getCurrentScreen() == 0) {
                    viewSwitcher.snapToScreen(1);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Refreshes after super.show so the dialog is already on screen; localView is refreshed
        // only when it was built.
        if (needsRefresh) {
            fileGrid.refresh();
            if (showLocal) {
                localView.refresh();
            }
            needsRefresh = false;
        }
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void updateGridState(boolean setData) {
        super.updateGridState(setData);
        // Also resets the mode and reloads localView when it exists.
        if (showLocal) {
            localView.setViewMode(11);
            localView.reload(false);
        }
    }

    public boolean isShowLocal() {
        return showLocal;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_picker;
    }

    /**
     * A tap on a folder opens it; a tap on a file returns that one entry to the listener and closes
     * the dialog.
     */
    private FeaturedGridViewWrapper.ItemClickListener itemClickListener = new FeaturedGridViewWrapper.ItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, View view, int position) {
            List<FileSystemEntry> files = new ArrayList<>();
            // Taken from the grid on the current screen, so position is read against whichever
            // grid raised the click.
            FileSystemEntry entry3 = getActiveGrid().getItem(position);
            if (entry3.getFileType().isDirectory()) {
                getActiveGrid().openFolder(entry3);
                return;
            }
            files.add(entry3);
            listener.onItemsSelected(files);
            ImagePickerDialog.this.dismiss();

        }
    };

}
