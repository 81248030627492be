/*
 * Adapts the main activity to the BasePanel interface. Some calls become activity actions
 * (selection mode, reload, menus, title, back, view settings), some read values from the activity
 * or from app settings, and the rest do nothing because the activity and its pages handle those
 * things. onCreateView must run before the address bar is used, since that is the only place it is
 * looked up.
 */
package app.analysis;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.List;

/**
 * The main window's panel: its window tabs (the callback) and its address bar over the page shown.
 * The window's menus, selection and lists stay with FileExplorerActivity and its pages, so the
 * panel hands those calls on to them.
 */
public class ExplorerPanel extends BasePanel {

    public ExplorerPanel(FileExplorerActivity activity, MainTabBar tabBar) {
        super(activity);
        // The tab bar becomes the panel's callback, so panel events reach the window tabs.
        callback = tabBar;
    }

    @Override
    public void onCreateView() {
        addressBar = (AdvancedAddressBar) activity.findViewById(R.id.address_bar);
    }

    @Override
    public boolean isEditing() {
        // Editing here means the activity's selection mode, which setEditMode and setMultiSelect
        // switch.
        return activity.isSelectionMode();
    }

    @Override
    public boolean isSearching() {
        // Search is never on for this panel, and setSearchMode ignores its argument.
        return false;
    }

    @Override
    public boolean isShowingHidden() {
        // Hidden files follow the app setting, which setShowHidden does not change.
        return appSettings.isShowHiddenFiles();
    }

    @Override
    public void setEditMode(boolean flag) {
        if (flag) {
            activity.enterSelectionMode();
        } else {
            activity.exitSelectionMode();
        }
    }

    @Override
    public void setSearchMode(boolean flag) {
    }

    @Override
    public void setShowHidden(boolean visible) {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onTouch() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onSortChanged() {
        // A sort change only reapplies the view settings, while a filter change reloads the
        // folder.
        activity.applyViewSettings();
    }

    @Override
    public void onFilterChanged() {
        activity.reload();
    }

    @Override
    public void onLayoutChanged(int n, int pos, float offset) {
        // Only the position and offset are passed on; the count n is ignored.
        onScroll(pos, offset);
    }

    @Override
    public String getCurrentPath() {
        return activity.getCurrentPath();
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        return activity.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return activity.onOptionsItemSelected(item);
    }

    @Override
    public boolean createMenu(Menu menu) {
        return activity.onCreateOptionsMenu(menu);
    }

    @Override
    public View getHeaderView() {
        // The tab layout serves as the header view.
        return activity.findViewById(R.id.main_tabLayout);
    }

    @Override
    public void setSubtitle(String title) {
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void setTitle(String title) {
        activity.setTitle(title);
    }

    @Override
    public void onRefresh() {
        activity.reload();
    }

    @Override
    public void setFileList(List<FileSystemEntry> paramLevel, int paramInt) {
    }

    @Override
    public View getToolbarView() {
        return null;
    }

    @Override
    public View getListView() {
        return activity.findViewById(R.id.grid_view);
    }

    @Override
    public void onBack() {
        activity.onBackPressed();
    }

    @Override
    public void setViewMode(int mode) {
        // The mode is saved in the app settings rather than in the panel, and then the activity
        // reapplies its view settings.
        appSettings.setViewMode(mode);
        activity.applyViewSettings();
    }

    @Override
    public void onSelectAllChanged() {
    }

    @Override
    public void setSelectAll(boolean selected) {
    }

    @Override
    public void setMultiSelect(boolean isMultiSelect) {
        // Multi-select and edit mode are the same switch.
        setEditMode(isMultiSelect);
    }
}
