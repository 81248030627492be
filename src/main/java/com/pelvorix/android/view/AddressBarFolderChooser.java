/*
 * Shows a folder grid with a breadcrumb bar and hands most decisions to a FolderPicker presenter
 * chosen by a numeric mode (1, 2 or 5). The constructor wires the views, hides special and
 * dot-prefixed entries, and picks the presenter, preferring a mode left in a pending
 * AutoBackupState. It then registers this object as the change, click and long-click listener.
 * Grid clicks, binding, selection changes, item list updates, empty hints and back presses go to
 * the presenter first, with base-class behavior as the fallback. Each successful loadFile rebuilds
 * the breadcrumb and remembers the file, which fillState writes out together with the mode.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.ui.addressbar.AddressBarStyles;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupCallback;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupState;
import com.pelvorix.android.ui.drag.DragInfo;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.file.android.filemanaget.R;

import app.analysis.ChooseFolderPresenter;
import app.analysis.FileTypePresenter;
import app.analysis.DensityUtils;
import app.analysis.DirectoryState;
import app.analysis.DirectoryStateImpl;
import app.analysis.FolderPicker;
import app.analysis.MusicFolderPresenter;
import app.analysis.PathSplitter;

import java.util.ArrayList;
import java.util.List;

public class AddressBarFolderChooser extends BaseFolderGridViewWrapper implements AutoBackupCallback, FeaturedGridViewWrapper.ItemClickListener, FeaturedGridViewWrapper.ItemLongClickListener, FeaturedGridViewWrapper.ChangeListener<FileSystemEntry>, AddButtonHolder {

    private ESHorizontalScrollView scrollView;
    /**
     * The item click listener the base class had before this object registered itself; onItemClick
     * falls back to it.
     */
    private final FeaturedGridViewWrapper.ItemClickListener clickListener;
    /**
     * Set only by initPresenter and reassigned on every switchMode.
     */
    private FolderPicker presenter;

    /**
     * Last file passed through loadFile's supported branch; fillState saves it.
     */
    private FileSystemEntry currentFile;
    private TypedMap currentExtras;
    private final TextView addButton;
    private AdvancedAddressBar addressBar;
    /**
     * Mode of the current presenter; initPresenter overwrites the constructor's value, so a
     * pending state's mode wins.
     */
    private int mode;

    /**
     * Builds a recursive directory state; MediaFolderChooser uses it too, so both grids start from
     * the same kind of state.
     */
    static DirectoryState createFolderState() {
        DirectoryStateImpl layoutManager = new DirectoryStateImpl(true);
        layoutManager.setRecursive(true);
        return layoutManager;
    }

    static FileSystemEntryFilter createHiddenFileFilter() {
        return new FileSystemEntryFilter() {
            @Override
            public boolean accept(FileSystemEntry file) {
                // Rejects entries whose file type is special and any name starting with a dot, so
                // ".thumbs" is hidden while "DCIM" is shown.
                if (file.getFileType().isSpecial()) {
                    return false;
                }
                return !file.getName().startsWith(".");
            }
        };
    }

    public AddressBarFolderChooser(Context context, int mode) {
        super(context, createFolderState(), null);
        this.mode = mode;
        scrollView = (ESHorizontalScrollView) findView(R.id.scrollView);
        addButton = (TextView) findView(R.id.btn_add);
        addButton.setOnClickListener(this::onAddClicked);
        setupAddressBar();
        setTextColor(ContextCompat.getColor(this.getContext(), R.color.window_txt_color_bcc));
        setFilter(createHiddenFileFilter());

        // A pending state with a mode above 0 overrides the mode argument, and its mode is then
        // reset to 0 so the override is applied only once.
        AutoBackupState state = AutoBackupState.getPending();
        if (state != null && state.mode > 0) {
            initPresenter(state.mode);
            state.mode = 0;
        } else {
            initPresenter(mode);
        }
        // Read before this object registers itself below, so it holds the listener the base class
        // set up and not this chooser.
        clickListener = getItemClickListener();
        setChangeListener(this);
        setItemClickListener(this);
        setItemLongClickListener(this);
    }

    /**
     * The presenter always exists here, because initPresenter throws for unknown modes before
     * construction can finish.
     */
    private void onAddClicked(View ___) {
        presenter.confirmSelection();
    }

    private void setupAddressBar() {
        addressBar = (AdvancedAddressBar) findView(R.id.address_bar);
        AddressBarStyles.AddressBarStyle style = new AddressBarStyles.AddressBarStyle();
        // Normal crumbs get a transparent arrow drawable, while the selected crumb gets its own
        // background drawable.
        style.normalArrow = getContext().getResources().getDrawable(R.color.transparent);
        style.selectedArrow = getContext().getResources().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
        style.textColorRes = R.color.window_addressbar_text;
        style.showSeparators = false;
        style.separatorPadding = 0;
        style.separatorDrawable = getContext().getResources().getDrawable(R.drawable.arrow_gray);
        addressBar.setDrawableRes(style);
    }

    @Override
    protected void bindItem(FeaturedGridViewWrapper.GridViewHolder holder, int position) {
        FolderPicker p = presenter;
        // Rows that are not ItemHolder instances are skipped and keep whatever the base class
        // bound.
        if (p != null && holder instanceof BaseFileGridViewWrapper.ItemHolder) {
            p.onBindItem((BaseFileGridViewWrapper.ItemHolder) holder, position);
        }

    }

    @Override
    protected void onItemClicked(FeaturedGridViewWrapper.GridViewHolder holder, View anchor, int pos) {
        FolderPicker p = presenter;
        if (p != null) {
            // A true result from the presenter consumes the click and skips both the selection
            // toggle and the outer listener.
            boolean result = p.onGridItemClick(holder, pos);
            if (result) {
                return;
            }
        }
        if (multiSelectMode) {
            // In multi-select mode a click flips the checkbox and the selection. A newly selected
            // row records its on-screen bounds as a DragInfo keyed by position and gets the
            // pressed color, while a deselected row loses its entry and gets the normal grid
            // background back.
            boolean checked = holder.checkBox.isChecked();
            holder.checkBox.setChecked(!checked);
            toggleSelection(pos);
            if (isSelected(pos)) {
                DragInfo dragInfo = new DragInfo();
                dragInfo.setSource(DensityUtils.getViewBounds(holder.dragGrid));
                dragItems.put(keyForPosition(pos), dragInfo);
                holder.dragGrid.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.window_bg_press_color));
            } else {
                dragItems.remove(keyForPosition(pos));
                holder.dragGrid.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.background_content_grid));
            }
        } else {
            // Outside multi-select the click goes to itemClickListener, if one is set.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView,holder.itemView,pos);
            }
        }
    }

    @Override
    protected void loadFile(FileSystemEntry file, TypedMap extras) {
        // Unsupported paths only show a toast; the current file, extras and
        // breadcrumb stay as they were.
        if (file != null && PathUtils.isUnsupported(file.getPath())) {
            Toaster.showResource(R.string.operation_not_supported_message);
        } else {
            super.loadFile(file, extras);

            // The breadcrumb is built from the path of the loaded file; file must be
            // non-null here or this line throws.
            updateBreadcrumb(file.getPath());
            currentFile = file;
            currentExtras = extras;
        }
    }

    /**
     * PathSplitter fills two parallel lists: names gives each crumb's label and paths gives the
     * target at the same index, which the click handler below relies on.
     */
    private void updateBreadcrumb(String path) {
        addressBar.setIsBroadMode(true);
        List<String> paths = new ArrayList<>();
        List<String> names = new ArrayList<>();
        PathSplitter.split(getContext(), path, paths, names);

        // Posted so the scroll runs after the bar has taken the new crumbs, keeping the right end
        // in view.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
        // A new listener is set on each update and captures this call's lists, replacing the one
        // from the previous path.
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View v, int pos, int count) {
                // Multi-select is exited before navigation, even when the clicked crumb is the
                // current one.
                if (isMultiSelectMode()) {
                    exitSelectionMode();
                    setSelectionMode(false);
                }
                // The last crumb is the current folder and is ignored: with count 3, pos 0 and 1
                // navigate and pos 2 does nothing.
                if (pos < count - 1) {
                    navigateTo(paths.get(pos));
                }
            }
        });

        String[] displayPaths = names.toArray(new String[names.size()]);
        addressBar.setDisplayPaths(displayPaths);
    }

    @Override
    public void setSelectionMode(boolean ___) {
        // After the base switch, the presenter clears its selection for the new flag and refreshes
        // the confirm button.
        super.setSelectionMode(___);
        FolderPicker p = presenter;
        if (p != null) {
            p.clearSelection(___);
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

    public void switchMode(int mode) {
        // Items and selection state are cleared before the new presenter starts, so it begins from
        // an empty grid.
        clearItems();
        resetState();
        initPresenter(mode);
    }

    private void initPresenter(int mode) {
        this.mode = mode;
        // Modes 1, 2 and 5 each build a presenter, start it with initPicker and then set the
        // confirm button; any other value throws.
        switch (mode) {
            case 1:
                presenter = new FileTypePresenter(this);
                presenter.initPicker();
                presenter.updateConfirmButton();
                return;
            case 2:
                presenter = new ChooseFolderPresenter(this);
                presenter.initPicker();
                presenter.updateConfirmButton();
                return;
            case 5:
                presenter = new MusicFolderPresenter(this);
                presenter.initPicker();
                presenter.updateConfirmButton();
                return;
            default:
                throw new IllegalArgumentException("wrong mode=" + mode);
        }
    }

    @Override
    public void setItems(List<FileSystemEntry> items) {
        // The presenter reapplies any pending selection only after the base class has stored the
        // new items.
        super.setItems(items);
        FolderPicker p = presenter;
        if (p != null) {
            p.onPendingSelectionApplied(items);
        }
    }

    @Override
    protected void refreshEmptyState() {
        // The presenter sets the hint first; emptyView is cast to TextView, so the layout's empty
        // view must be one.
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
            // Returns false when there is no presenter, so the back press is not consumed.
            return p.onBackPressed();
        }
        return false;
    }

    public void setAddressBarVisible(boolean visible) {
        addressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onChanged(List<FileSystemEntry> current) {
        FolderPicker p = presenter;
        if (p != null) {
            // The confirm button is refreshed after the presenter has taken the new folder list.
            p.onFoldersChanged(current);
            p.updateConfirmButton();
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        // The presenter's onItemLongClick gets the first say even for a plain click; only when it
        // returns false does the click reach the listener saved in the constructor.
        if (presenter.onItemLongClick(parent, itemView, position)) {
            return;
        }
        clickListener.onItemClick(parent, itemView, position);
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View itemView, int position, boolean selected, boolean longClick) {
        FolderPicker p = presenter;

        if (p != null) {
            // The selected and longClick flags pass through unchanged; without a presenter the
            // event is reported as not handled.
            return p.onItemSelected(parent, itemView, position, selected, longClick);
        }
        return false;
    }

    @Override
    public void fillState(AutoBackupState state) {
        // The presenter writes its part first, then the mode and last loaded file are added;
        // state.mode is the field the constructor checks on a pending state.
        presenter.saveState(state);
        state.mode = mode;
        state.file = currentFile;
    }

}
