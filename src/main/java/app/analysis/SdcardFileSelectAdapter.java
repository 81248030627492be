/*
 * Adapter for browsing folders and picking files. It keeps navigation as a stack of HistoryEntry
 * records, and the top record is the folder on screen. navigateTo saves the current scroll
 * position into the top entry, pushes a new one and reloads; restoreSelection and goBackTo pop
 * entries and reload, and getSelectionRange scrolls back to the top entry's saved position.
 * listFiles produces each listing: it hides dot-files unless the setting allows them, sorts the
 * result and starts a scan that redraws the list when it ends.
 */
package app.analysis;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class SdcardFileSelectAdapter extends FileListAdapter {
    /**
     * The constructor pushes the starting path, and restoreSelection never pops the last entry, so
     * getTitle and hasFilter have a top entry to peek at.
     */
    private Stack<HistoryEntry> history = new Stack<>();

    /**
     * Captured in onAttachedToRecyclerView. It stays null for a non-linear layout manager, and
     * then saving and restoring the scroll position do nothing.
     */
    private LinearLayoutManager layoutManager;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public SdcardFileSelectAdapter(Context context, Handler handler, String path) {
        super(context, handler);
        // history is already initialised here because field initialisers run after super()
        // returns; the overridden load makes the starting path the first history entry.
        load(path, false);
    }

    public void navigateTo(String path, boolean forceRefresh, NameFilter listener) {
        // The scroll state of the folder being left is stored in its own entry before the new
        // entry covers it.
        if (!history.isEmpty()) {
            int scrollState[] = currentScrollState();

            HistoryEntry currentEntry = history.peek();
            currentEntry.scrollPosition = scrollState[0];
            currentEntry.scrollOffset = scrollState[1];
        }

        // A newly opened folder starts at the top, with position 0 and offset 0.
        HistoryEntry historyEntry = new HistoryEntry();
        historyEntry.listener = listener;
        historyEntry.path = path;
        historyEntry.scrollPosition = 0;
        historyEntry.scrollOffset = 0;

        history.push(historyEntry);
        reload(forceRefresh);
    }

    @Override
    public void load(String path, boolean forceRefresh) {
        // Every load pushes a new history level carrying the current filter instead of replacing
        // the top, so loading the same path twice adds two entries.
        navigateTo(path, forceRefresh, this.filter);
    }

    @Override
    public void reload(boolean forceRefresh) {
        // Always loads the path on top of the history stack, through the base class.
        super.load(getTitle(), forceRefresh);
    }

    @Override
    public String getTitle() {
        return history.peek().path;
    }

    @Override
    protected List<FileSystemEntry> listFiles(String path, boolean forceRefresh) {
        List<FileSystemEntry> results = new ArrayList<FileSystemEntry>();
        try {
            TypedMap paramsMap = new TypedMap();
            paramsMap.put("countChildren", true);
            final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
            com.pelvorix.fs.FileSystemEntryFilter fileFilter = new com.pelvorix.fs.FileSystemEntryFilter() {
                @Override
                public boolean accept(FileSystemEntry file) {
                    // showHidden is read once per listing. An entry with a null name is kept even
                    // when hidden files are off.
                    if (showHidden) {
                        return true;
                    } else {
                        return file.getName() == null || !file.getName().startsWith(".");
                    }
                }
            };

            results = fileManager.listFiles(new NamedFileEntry(path), forceRefresh, fileFilter, paramsMap);

            Collections.sort(results, new FileSorter(false));
            // The scan runs over the sorted results. When it finishes, the redraw is posted
            // through StringUtils.runOnUiThread so that the adapter is notified on the UI thread.
            RemnantModel.getInstance().scan("analysis://", results, new RemnantModel.ScanListener() {
                @Override
                public void onFinished() {
                    StringUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdcardFileSelectAdapter.this.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFileScanned(FileSystemEntry file) {

                }
            });
        } catch (Exception e) {
            // Any failure is logged, and whatever was gathered is returned; that is an empty list
            // if the listing itself failed.
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Called before entering a subfolder so that selections don't carry across folders. When the
     * host is TransferFileSelectActivity, all of its pages are also refreshed.
     */
    private void finishSelection() {
        clearSelection();
        if (context instanceof TransferFileSelectActivity) {
            ((TransferFileSelectActivity) context).refreshAll();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // GridLayoutManager extends LinearLayoutManager, so grid layouts are captured too.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
    }

    public void getSelectionRange() {
        if (layoutManager == null) {
            return;
        }
        // Restores the position and offset stored in the top history entry.
        HistoryEntry currentEntry = history.peek();
        layoutManager.scrollToPositionWithOffset(currentEntry.scrollPosition, currentEntry.scrollOffset);
    }

    // position and top offset of the first visible child
    private int[] currentScrollState() {
        int[] result = new int[2];

        if (layoutManager == null) {
            result[0] = 0;
            result[1] = 0;
            return result;
        }

        // getChildAt(0) is the first laid-out child, which may be only partly visible.
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            int position = layoutManager.getPosition(topView);
            int offset = topView.getTop();

            // Example: if item 12 is the first child and its top sits 40 px above the list, the
            // state is {12, -40}, and scrollToPositionWithOffset(12, -40) later brings back the
            // same view.
            result[0] = position;
            result[1] = offset;
        } else {
            result[0] = 0;
            result[1] = 0;
        }
        return result;
    }

    /**
     * Goes back one level. It returns false when only the first path is left, so the caller
     * handles back itself; otherwise it pops and reloads the parent with forceRefresh false.
     */
    public boolean restoreSelection() {
        if (history == null || history.isEmpty()) {
            return false;
        }
        if (history.size() == 1) {
            return false;
        }

        history.pop();
        reload(false);
        return true;

    }

    @Override
    public boolean hasFilter() {
        // The filter belongs to a history level. A folder tap navigates with a null filter, making
        // this false in the subfolder, and popping back restores the previous level's filter.
        return history != null && (history.peek().listener != null);
    }

    /**
     * position is a zero-based stack depth, with 0 as the first path. Example: with [/, /a, /a/b,
     * /a/b/c], goBackTo(1) pops twice and shows /a, and goBackTo(3) just reloads /a/b/c. A
     * position at or beyond the stack size does nothing.
     */
    public void goBackTo(int position) {
        if (history == null || history.size() <= position) {
            return;
        }

        while (history.size() - 1 > position) {
            // pop all the sub items' history
            history.pop();
        }
        reload(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final SdcardViewHolder viewHolder = (SdcardViewHolder) holder;
        final FileSystemEntry entry = getItem(i);
        if (entry == null) return;

        viewHolder.name.setText(entry.getName());
        FileIconLoader.displayFileIcon(FileTypeUtils.getTypeKey(entry), viewHolder.icon, entry);
        String length;
        // A directory shows its child_count extra plus the item label when present, and the folder
        // label otherwise. A file whose size is -1 shows the n/a text; any other file gets a
        // formatted size.
        if (entry.getFileType().isDirectory()) {
            if (entry.getExtra("child_count") != null) {
                length = entry.getExtra("child_count") + " " + context.getString(R.string.detail_item);
            } else {
                length = context.getString(R.string.category_folder);
            }
        } else if (entry.getSize() == -1l) {
            length = context.getString(R.string.property_na);
        } else {
            length = FormatUtils.formatFileSize(entry.getSize());
        }


        viewHolder.count.setText(length);
        final Date date = new Date(entry.getLastModified());
        String timeStr = dateFormat.format(date);
        viewHolder.stamp.setText(timeStr);

        // Row taps act only on directories: the selection is cleared and the folder opens with no
        // filter. Taps on files do nothing here.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry.getFileType().isDirectory()) {
                    finishSelection();
                    String newPath = PathUtils.toFolderPath(entry.getFullPath());
                    navigateTo(newPath, false, null);
                }
            }
        });
        // The checkbox toggles the selection itself, then reports the click with this bind's
        // position.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(entry)) {
                    deselect(entry);
                } else {
                    select(entry);
                }
                if (listener != null) {
                    listener.onItemClick(viewHolder.checkBox, i);
                }
            }
        });

        // The checked state is set on every bind because holders are recycled.
        if (isSelected(entry)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
    }

    public SdcardViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, since RecyclerView attaches rows
        // itself.
        return new SdcardViewHolder(WrappedLayoutInflater.wrap(context).inflate(R.layout.item_sdcard_file_select, parent, false));
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private class HistoryEntry {
        String path;
        NameFilter listener;
        int scrollPosition;
        int scrollOffset;
    }

    class SdcardViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView count;
        public TextView stamp;
        public CheckBox checkBox;
        public LinearLayout layout;
        public LinearLayout checkBoxWrapper;

        public SdcardViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_file_icon);
            name = (TextView) itemView.findViewById(R.id.item_file_name);
            count = (TextView) itemView.findViewById(R.id.item_file_count);
            stamp = (TextView) itemView.findViewById(R.id.item_file_stamp);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_file_checkbox);
            layout = (LinearLayout) itemView.findViewById(R.id.item_file_layout);
            checkBoxWrapper = (LinearLayout) itemView.findViewById(R.id.checkbox_wrapper);
        }
    }
}
