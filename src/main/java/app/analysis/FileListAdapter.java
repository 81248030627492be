/*
 * Base adapter that loads a directory listing off the main thread and keeps a selection of
 * entries. load stores the path and lists on a new thread, handing the result to the main thread.
 * Subclasses bind rows from items and toggle entries through select and deselect. items and
 * selectedItems are copy-on-write lists, so loops over them read snapshots. An optional NameFilter
 * is applied whenever items are replaced.
 */
package app.analysis;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FileListAdapter extends RecyclerView.Adapter{
    /**
     * Set by load before the thread starts and read by reload, so reload repeats the latest
     * requested path.
     */
    protected String currentPath;
    protected List<FileSystemEntry> items;
    protected List<FileSystemEntry> selectedItems;
    protected Context context;
    protected Handler handler;
    /**
     * Called by subclass click handlers after the tapped entry's selection was toggled.
     */
    protected OnItemClickListener listener;

    protected FileSystemManager fileManager;
    protected FileTypeUtils iconCache;

    public FileListAdapter(Context context, Handler mHandler){
        this.context = context;
        this.handler = mHandler;
        items = new CopyOnWriteArrayList<>();
        selectedItems = new CopyOnWriteArrayList<>();
        fileManager = FileSystemManager.getInstance();
        iconCache = FileTypeUtils.getInstance(context.getApplicationContext());
    }
    /**
     * Items are cleared before filtered entries are added, and a null list leaves the adapter
     * empty; no notify is made here.
     */
    public void setItems(List<FileSystemEntry> items){
        this.items.clear();
        if(items != null){
            this.items.addAll(filterItems(items));
        }
    }

    private List<FileSystemEntry> filterItems(List<FileSystemEntry> items){
        if(filter == null)
            return items;
        List<FileSystemEntry> newItems = new CopyOnWriteArrayList<>();
        synchronized (items){
            for (FileSystemEntry entry : items){
                if(filter.accept(entry))
                    newItems.add(entry);
            }
            return newItems;
        }
    }

    public List<FileSystemEntry> getSelectedItems(){
        return selectedItems;
    }

    public FileSystemEntry getItem(int pos) {
        // Positions at or past the end give null, which the subclasses' bind methods check for.
        if (pos >= items.size()) {
            return null;
        }
        return items.get(pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 选择一项
     */
    public void select(FileSystemEntry item) {
        // Membership uses equals, so an entry already present is not added twice.
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    /** Drops the selection, as the screen comes back or closes. */
    public void reset() {
        selectedItems.clear();
        // Unlike clearSelection, this also asks the list to rebind, so the checkboxes disappear.
        notifyDataSetChanged();
    }

    public void deselect(FileSystemEntry item) {
        int index = selectedItems.indexOf(item);
        if (index != -1) {
            selectedItems.remove(index);
        }
    }

    /**
     * 选择所有项
     */
    public void selectAll() {
        if (items == null) {
            return;
        }
        selectedItems.clear();
        synchronized (items){
            selectedItems.addAll(items);
        }
    }

    public void clearSelection() {
        // No notify here; the caller must refresh the rows that show selection.
        selectedItems.clear();
    }

    /**
     * 在选中项的最小位置与最大位置之间选择所有项
     */

    public void selectRange() {
        int[] range = getSelectionRange();
        if (range != null) {
            selectedItems.clear();
            // Fills the whole span inclusively: entries selected at 2 and 5 give a selection of 2,
            // 3, 4 and 5.
            for (int i = range[0]; i <= range[1]; i++) {
                FileSystemEntry entry = items.get(i);
                selectedItems.add(entry);
            }
        }
    }

    private int[] getSelectionRange() {
        if (selectedItems.size() < 2) {
            return null;
        }
        int min, max;
        synchronized (selectedItems) {
            // An entry missing from items has index -1, which ends up as min and makes the range
            // null.
            min = items.indexOf(selectedItems.get(0));
            max = min;
            for (FileSystemEntry entry : selectedItems) {
                int index = items.indexOf(entry);
                if (min > index) {
                    min = index;
                } else if (index > max) {
                    max = index;
                }
            }
        }
        // Also null when every selected entry sits at one index, so there is no span.
        if (min < 0 || max <= 0 || min >= max) {
            return null;
        }
        return new int[]{min, max};
    }

    public boolean isRangeSelected() {
        if (selectedItems.size() <= 1) {
            return false;
        }
        int[] range = getSelectionRange();
        if (range == null) {
            return false;
        }
        // True only when the span max−min is at least the selection size: entries at 2 and 5 give
        // 3 ≥ 2, true; entries at 2, 3 and 4 give 2 < 3, false.
        if (range[1] - range[0] < selectedItems.size()) {
            return false;
        }

        return true;
    }

    public boolean isSelected(FileSystemEntry item) {
        if (selectedItems == null || item == null){
            return false;
        }
        return selectedItems.contains(item);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected List<FileSystemEntry> listFiles(String path, boolean force){
        List<FileSystemEntry> result = new ArrayList<>();
        try {
            // If listing throws, the empty list made above is returned; if only sorting throws,
            // the unsorted listing is returned.
            result = fileManager.listFiles(path);
            Collections.sort(result, new FileSorter(false));
        } catch (FileSystemException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    public void reload(boolean force) {
        if (TextUtils.isEmpty(currentPath)) {
            return;
        }
        load(currentPath, force);
    }

    /**
     * Lists on a new thread. Replacing the items, restoring the selection and the notification
     * then run in that order on the main thread, where the list reads the items, so the handler
     * message arrives only after items are replaced.
     */
    public void load(String path, boolean force) {
        currentPath = path;
        new Thread() {
            @Override
            public void run() {
                loadData(path, force);
            }
        }.start();
    }
    protected void loadData(String path, boolean force){
        // Runs on the load thread; when loads overlap, each posts its own result, and the one
        // posted last sets the items.
        final List<FileSystemEntry> files = listFiles(path, force);
        StringUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setItems(files);
                AppLog.logDebug("LoadData","app list size ="+getItemCount());
                restoreSelection();
                notifyLoaded();
            }
        });
    }

    protected void notifyLoaded() {
        if (handler != null) {
            // The load path calls no notify method on the adapter, so this message is the only
            // signal that items changed.
            handler.sendEmptyMessage(0);
        }
    }

    protected NameFilter filter;
    public void resetFilter() {
        filter = null;
        // Reloads with the filter gone, so the entries it hid come back.
        reload(true);
    }
    public void clearFilter(){
        // Items already filtered stay as they are until the next load.
        filter = null;
    }
    public boolean hasFilter(){
        return filter != null;
    }

    private void restoreSelection() {
        if (selectedItems == null) {
            return;
        }
        // Rebuilds the selection from the new listing's objects, matched by path, so equals-based
        // checks such as contains and indexOf find them in items; matched entries come first, then
        // the unmatched old ones.
        synchronized (selectedItems) {
            List<FileSystemEntry> selected = new ArrayList<>();
            List<FileSystemEntry> others = new ArrayList<>();
            selected.addAll(selectedItems);
            selectedItems.clear();

            for (FileSystemEntry item : selected) {
                boolean found = false;
                for (FileSystemEntry entry : items) {
                    if (PathUtils.isSamePath(entry.getFullPath(), item.getFullPath())) {
                        selectedItems.add(entry);
                        found = true;
                        break;
                    }
                }
                // Old entries with no match in the new listing are kept as they were.
                if (!found) {
                    others.add(item);
                }
            }
            selectedItems.addAll(others);
        }
    }

    public String getTitle(){return null;}


    public class NameFilter implements FileSystemEntryFilter{

        private String keyword;

        @Override
        public boolean accept(FileSystemEntry entry) {
            // A null or empty keyword accepts every entry; otherwise the lowercased name must
            // contain keyword, so keyword doc matches MyDocs.txt.
            return keyword == null || keyword.equals("") || entry.getName().toLowerCase().indexOf(keyword) >=0;
        }
    }
}
