/*
 * Shows a dialog that lists leftover folders in titled groups, lets the user tick folders, and
 * deletes the ticked ones. The ticked folders are kept as a set of path strings. Items not flagged
 * skipByDefault start ticked. The adapter reads both the groups and this set. Folder sizes come
 * from one SizeScanTask per folder, which is stored on the folder item. Scans run one after
 * another: loadItemSize starts a scan, and when that scan reaches status 4, preloadNext moves to
 * the next flat position across all groups. Progress and completion redraw the list on the UI
 * thread. Confirming passes the selected paths to CopyUtils.delete, and any other dismissal
 * finishes the host activity.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.LocalFileEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.SizeScanTask;
import app.analysis.DensityUtils;
import app.analysis.FileIconLoader;
import app.analysis.ProgressListener;
import app.analysis.RemnantModel;
import app.analysis.SceneActivityHost;
import app.analysis.Task;
import app.analysis.TaskStatusListener;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClearRemnantFoldersDialog {
    public BaseDialog dialog;
    Activity activity;
    RemnantListAdapter adapter;

    /**
     * of the path which will be cleared
     */
    Set<String> selectedPaths = new HashSet<String>();
    /**
     * Labels are loaded once in the constructor and joined into each child row's "N files, M
     * folders" text.
     */
    String filesLabel = "";
    String foldersLabel = "";
    /**
     * Set by the header checkbox. When true, each child row subtracts the scan's three excluded
     * counts and sizes, and the flag is also passed to CopyUtils.delete. It does not change
     * selectedPaths.
     */
    boolean selectAll = false;


    View contentView = null;
    private EventReporter statistics = null;
    /**
     * Group order defines the flat positions used by getItem, getFlatPosition and the scan chain.
     * Each group holds the caller's list by reference.
     */
    ArrayList<FolderGroup> groups = new ArrayList<ClearRemnantFoldersDialog.FolderGroup>();

    public ClearRemnantFoldersDialog(final SceneActivityHost host, final String title, String defaultTitle, ArrayList<RemnantModel.RemnantFolder> remainFolders,
                                     DialogInterface.OnDismissListener dismissListener) {
        activity = host.getActivity();

        // The first group and its default ticks must exist before createContentView builds the
        // adapter and before the first scan starts.
        groups.add(new FolderGroup(title, defaultTitle, remainFolders));
        addDefaultSelections(remainFolders);

        filesLabel = activity.getString(R.string.category_files);
        foldersLabel = activity.getString(R.string.category_folders);

        StringUtils.init(activity);

        View contentView = createContentView(FexApplication.getInstance(), (title == null ? defaultTitle : title));
        dialog = new BaseDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setContentView(contentView)
                .setConfirmButton(activity.getString(R.string.action_delete),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                statistics = EventReporter.getInstance();
                                try {
                                    statistics.finishEventWithValue("act3", "app_remnant_folders");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The count is the size of the path set, so with nothing ticked
                                // the user gets a toast and nothing is deleted.
                                if (getSelectedCount() == 0) {
                                    String message = MessageFormat.format(
                                            activity.getString(R.string.msg_one_item_selected_at_least),
                                            activity.getString(R.string.category_folder));
                                    Toaster.showText(activity, message, 0);
                                } else {
                                    Dialog dlg = (Dialog) dialog;

                                    // The dismiss listener is cleared first so this dismissal does
                                    // not run the activity.finish() listener below. The caller's
                                    // dismissListener is then called once, directly.
                                    dlg.setOnDismissListener(null);
                                    dlg.dismiss();

                                    if (dismissListener != null) {
                                        dismissListener.onDismiss((Dialog) dialog);
                                    }

                                    // CopyUtils.delete takes a status listener, and this one
                                    // ignores every change.
                                    TaskStatusListener listener = new TaskStatusListener() {

                                        @Override
                                        public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
                                        }
                                    };
                                    // Each selected path becomes a LocalFileEntry. The delete runs
                                    // against the host, not the dialog.
                                    CopyUtils.delete(host,
                                            getSelectedFiles(), true, false, listener, true
                                            , selectAll, false);
                                }

                            }
                        })
                .setCancelButton(activity.getResources().getString(R.string.confirm_cancel), null)
                .create();

        // Cancel, back or any dismissal other than a confirmed delete reaches here, notifies the
        // caller and closes the host activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
                activity.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown only while the activity is alive. Window sizing is applied after
        // show, and the scan chain then starts at flat position 0.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
            resizeWindow();
            loadItemSize(0, true);
        }
    }

    /**
     * Adds every folder whose skipByDefault is false. A path already present stays a single entry
     * because this is a set.
     */
    private void addDefaultSelections(ArrayList<RemnantModel.RemnantFolder> remnantFolders) {
        for (RemnantModel.RemnantFolder folder : remnantFolders) {
            if (!folder.skipByDefault)
                selectedPaths.add(folder.path);
        }
    }

    /**
     * Total number of folders across all groups, which is the upper bound for flat positions.
     */
    private int countItems() {
        int n = 0;
        for (FolderGroup group : groups) {
            n += group.items.size();
        }
        return n;
    }

    /**
     * Maps a flat position onto a group by subtracting each group's size in turn. Example with
     * sizes 3 and 2: position 4 fails 4<3 and becomes 1, then 1<2 returns the second group's item
     * 1. Past the end it returns null.
     */
    private RemnantModel.RemnantFolder getItem(int position) {
        for (FolderGroup group : groups) {
            if (position < group.items.size())
                return group.items.get(position);
            position -= group.items.size();
        }
        return null;
    }

    /**
     * Continues the scan chain, which stops after the last flat position.
     */
    private void preloadNext(int position) {
        if (position + 1 < countItems())
            loadItemSize(position + 1, true);
    }

    /**
     * Inverse of getItem: the sizes of all earlier groups plus the child index, so group 1, child
     * 1 with a first group of 3 gives 4.
     */
    private int getFlatPosition(int groupPosition, int childPosition) {
        int position = childPosition;
        for (int i = 0; i < groupPosition; i++)
            position += groups.get(i).items.size();
        return position;
    }

    /**
     * 加载剩余文件夹信息
     */
    private SizeScanTask loadItemSize(final int position, final boolean preload) {
        // Returns the folder's existing scan or starts a new one. With preload true it also
        // arranges for the next position to be scanned once this one reaches status 4. Out of
        // range returns null.
        if (position >= countItems())
            return null;

        ArrayList<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
        final RemnantModel.RemnantFolder item = getItem(position);
        // A null entry is skipped so the preload chain still moves on.
        if (item == null) {
            if (preload)
                preloadNext(position);

            return null;
        }

        SizeScanTask task = null;
        // Locking on the item keeps the preload chain and a row tap, which checks the task under
        // the same lock, from creating two scans for one folder.
        synchronized (item) {
            task = (SizeScanTask) item.getTask();
            if (task != null) {
                // With an existing scan, the chain continues at once if it already reached status
                // 4, or waits for that status. Without preload the task is simply returned.
                if (task.getStatus() == 4 && preload)
                    preloadNext(position);
                else if (preload)
                    task.addStatusListener(new TaskStatusListener() {

                        @Override
                        public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
                            if (newStatus == 4)
                                preloadNext(position);
                        }
                    });

                return task;
            }
            // A new scan covers just this one folder and is stored on the item before the lock is
            // released, so later callers find it.
            entries.add(new LocalFileEntry(new File(item.path)));
            task = new SizeScanTask(entries, FileSystemManager.getInstance(), true);
            item.setTask(task);
        }

        // lastUpdate belongs to this listener alone, so each scan throttles its own redraws.
        // Adapter changes are posted to the UI thread.
        task.addProgressListener(new ProgressListener() {
            long lastUpdate = 0;

            @Override
            public void onProgress(Task task, ProgressListener.ProgressInfo progress) {
                long now = System.currentTimeMillis();
                // refresh the list at most every 800 ms
                if (now - lastUpdate > 800) {
                    lastUpdate = now;
                    StringUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        task.addStatusListener(new TaskStatusListener() {

            @Override
            public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
                // On status 4 the chain advances, if preloading, and the list is redrawn so the
                // final size and counts replace the partial ones.
                if (newStatus == 4) {
                    if (preload)
                        preloadNext(position);
                    StringUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

        });
        // All listeners are attached before start, so they see the task from its first update.
        task.setRunState(SizeScanTask.STATE_COUNTING);
        task.start();
        return task;
    }

    /**
     * 构建内容View
     */

    protected View createContentView(Context context, String packageName) {
        // Stores the field contentView, which setTipText reads, so the inflate must come before
        // setTipText.
        contentView = WrappedLayoutInflater.wrap(context).inflate(R.layout.clear_app_remnant_folders_dialog, null);
        ExpandableListView listView = ((ExpandableListView) contentView.findViewById(R.id.listView1));

        adapter = new RemnantListAdapter();
        listView.setAdapter(adapter);
        // Dividers and the built-in group indicator are removed because getGroupView draws its own
        // arrow.
        listView.setDividerHeight(0);
        listView.setGroupIndicator(null);

        setTipText();
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkBox2);
        // The header checkbox only flips selectAll and redraws. The ticked path set stays as it
        // is.
        checkBox.setChecked(selectAll);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAll = isChecked;
                adapter.notifyDataSetChanged();
            }
        });

        return contentView;
    }


    int getSelectedCount() {
        return selectedPaths.size();
    }

    /**
     * Builds a fresh LocalFileEntry for each path. The order follows HashSet iteration, not list
     * order.
     */
    List<FileSystemEntry> getSelectedFiles() {
        List<FileSystemEntry> result = new ArrayList<FileSystemEntry>();

        for (String filePath : selectedPaths) {
            FileSystemEntry fileEntry = new LocalFileEntry(new File(filePath));
            result.add(fileEntry);
        }

        return result;
    }

    /**
     * Returns the text after the last "/": "/sdcard/a/b" gives "b", and a path without "/" is
     * returned whole.
     */
    private String getFileName(String path) {
        int index = path.lastIndexOf("/");
        if (index == -1) {
            return path;
        } else {
            return path.substring(index + 1);
        }
    }

    /**
     * The width uses the smaller screen side, so on 1080x1920 the dialog is 1080 pixels wide in
     * either orientation, with height wrapping the content.
     */
    public void resizeWindow() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        Window win = dialog.getWindow();
        int minsize = Math.min(width, height);

        win.setLayout(minsize, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Needs the adapter made in the constructor. Restarting the chain at 0 reuses existing scans
     * and moves past them to reach the new group's folders.
     */
    public void addGroup(String title, String defaultTitle, ArrayList<RemnantModel.RemnantFolder> remantFolders) {
        groups.add(new FolderGroup(title, defaultTitle, remantFolders));
        addDefaultSelections(remantFolders);
        adapter.notifyDataSetChanged();
        loadItemSize(0, true);
    }

    /**
     * Reads groups and selectedPaths directly. getGroup and getChild return null and all ids are
     * 0, so every view is built from positions alone.
     */
    class RemnantListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; taps are handled by the row and checkbox click
            // listeners set in getChildView.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Inflated only when there is no view to recycle. The row height is fixed at 54 dp.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.clear_app_remnant_folders_app_item, null);

                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils
                        .dipToPx(activity, 54)));
            }

            FolderGroup group = groups.get(groupPosition);

            TextView textView = (TextView) convertView.findViewById(R.id.textView1);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);

            // The group total counts only folders that already have a scan, so it grows while
            // scanning runs.
            textView.setText(group.getTitle() + " (" + group.getTotalSizeText() + ")");

            boolean hasIcon = false;
            // The icon comes from the APK path looked up by defaultTitle when that file exists.
            // Otherwise the generic APK drawable is used.
            String path = RemnantModel.getInstance().getApkPath(group.defaultTitle);

            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    FileSystemEntry fileObject = new LocalFileEntry(file);
                    FileIconLoader.displayFileIcon(fileObject.getFullPath(), imageView, fileObject);
                    hasIcon = true;
                }
            }

            if (!hasIcon) {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.format_apk));
            }

            ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);

            if (isExpanded) {
                indicator.setImageResource(R.drawable.icon_uparrow);
            } else {
                indicator.setImageResource(R.drawable.icon_downarrow);
            }

            // The extra image is hidden while the group is expanded and shown while collapsed.
            convertView.findViewById(R.id.imageView2).setVisibility(isExpanded ? View.GONE : View.VISIBLE);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ItemViewHolder holder = null;

            // Listeners are attached only when a row is inflated. Because rows are recycled, they
            // read the row's current positions from the holder at click time.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.clear_app_remnant_folders_item, null);
                holder = new ItemViewHolder();
                holder.pathView = (TextView) convertView.findViewById(R.id.path);
                holder.infoView = (TextView) convertView.findViewById(R.id.textView2);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox1);
                holder.expandIcon = (View) convertView.findViewById(R.id.imageView2);
                convertView.setTag(holder);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
                imageView.setImageDrawable(ThemeManager.getInstance().getFolderIcon());

                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils
                        .dipToPx(activity, 46)));

                holder.checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The holder arrives through the checkbox tag set on every bind. Its
                        // positions are checked against the current groups because the data may
                        // have changed since that bind.
                        ItemViewHolder holder = (ItemViewHolder) v.getTag();
                        if (holder == null)
                            return;

                        if (!(holder.groupPosition >= 0 && holder.groupPosition < groups.size()))
                            return;

                        FolderGroup group = groups.get(holder.groupPosition);
                        if (!(holder.childPosition >= 0 && holder.childPosition < group.items.size()))
                            return;

                        String path = group.items.get(holder.childPosition).path;
                        // Toggles the path in the set, then redraws so the checkbox image and
                        // counts update.
                        if (!selectedPaths.contains(path))
                            selectedPaths.add(path);
                        else
                            selectedPaths.remove(path);

                        notifyDataSetChanged();
                    }

                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The property dialog opens after a 100 ms delay, and the row's holder is
                        // read only then.
                        v.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ItemViewHolder holder = (ItemViewHolder) v.getTag();
                                if (holder == null)
                                    return;

                                if (!(holder.groupPosition >= 0 && holder.groupPosition < groups.size()))
                                    return;

                                FolderGroup group = groups.get(holder.groupPosition);
                                if (!(holder.childPosition >= 0 && holder.childPosition < group.items.size()))
                                    return;

                                RemnantModel.RemnantFolder item = group.items.get(holder.childPosition);
                                if (item == null)
                                    return;

                                LocalFileEntry fileEntry = new LocalFileEntry(new File(item.path));
                                PropertyDialog dialog = new PropertyDialog(activity, fileEntry, true);
                                SizeScanTask task = null;
                                // Reuses the folder's scan or starts one with preload false, so
                                // the chain is not extended. The task is handed to the property
                                // dialog under the same lock the chain uses.
                                synchronized (item) {
                                    task = (SizeScanTask) item.getTask();
                                    if (task == null)
                                        task = loadItemSize(getFlatPosition(holder.groupPosition, holder.childPosition), false);
                                    dialog.setTaskCallback(task);
                                }
                                dialog.show();
                            }
                        }, 100);
                    }

                });
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Binding always reads the live group list, whether the view was just inflated or
            // recycled.
            RemnantModel.RemnantFolder item = groups.get(groupPosition).items.get(childPosition);
            String path = getFileName(item.path);
            SizeScanTask task = (SizeScanTask) item.getTask();

            String text = null;
            // Without a scan the row shows the computing message and only the bare folder name.
            if (task != null) {
                SizeScanTask.SizeInfo info = task.getSizeInfo();
                int num = info.fileCount;
                int numFolders = info.folderCount;
                long totalSize = info.totalSize;

                // Example: fileCount 10 with excluded counts 2, 1 and 0 shows 7 files. The folder
                // count is left unchanged and the size drops by the three excluded sizes.
                if (selectAll) {
                    num -= info.firstExcludedCount + info.secondExcludedCount + info.thirdExcludedCount;
                    numFolders = info.folderCount;
                    totalSize -= info.firstExcludedSize + info.secondExcludedSize + info.thirdExcludedSize;
                }

                text = num + " " + filesLabel + ", " + numFolders + " " + foldersLabel;
                path += " (" + FormatUtils.formatSize(totalSize) + ")";
            } else {
                text = activity.getString(R.string.msg_computing);
            }

            holder.pathView.setText(path);
            holder.infoView.setText(text);

            boolean checked = selectedPaths.contains(item.path);

            holder.checkBox.setImageResource(checked ? R.drawable.popupbox_checkbox_checked
                    : R.drawable.popupbox_checkbox_unchecked);
            // Positions are rewritten on every bind so the listeners act on the folder currently
            // shown in this recycled row.
            holder.groupPosition = groupPosition;
            holder.childPosition = childPosition;

            // 保存十以便点击事件识别ViewHolder
            holder.checkBox.setTag(holder);

            // The bottom image is shown only on a group's last child.
            convertView.findViewById(R.id.imageView2).setVisibility(isLastChild ? View.VISIBLE : View.GONE);

            return convertView;
        }

    }

    /**
     * Holds one row's views plus the positions last bound to it, which the click listeners
     * validate before use.
     */
    static class ItemViewHolder {
        TextView pathView;
        TextView infoView;
        ImageView checkBox;
        View expandIcon;
        int groupPosition;
        int childPosition;
    }

    /**
     * The tip is followed by the warning in red, bracketed, rendered through Html.fromHtml. It
     * needs contentView to be inflated already.
     */
    private void setTipText() {
        String tip = activity.getString(R.string.clean_remaining_folders_tip);
        String warning = activity.getString(R.string.clean_remaining_folders_warning);
        TextView tipView = (TextView) contentView.findViewById(R.id.tip);
        tip += "<font size='8px' color='red'>(" + warning + ")</font>";
        tipView.setText(Html.fromHtml(tip));
    }

    /**
     * One titled list of folders. A null title falls back to defaultTitle, which also serves as
     * the key for the APK icon lookup.
     */
    static class FolderGroup {
        String title;
        String defaultTitle;
        ArrayList<RemnantModel.RemnantFolder> items;

        FolderGroup(String title, String defaultTitle, ArrayList<RemnantModel.RemnantFolder> items) {
            this.title = title;
            this.defaultTitle = defaultTitle;
            this.items = items;
        }

        String getTitle() {
            return title == null ? defaultTitle : title;
        }

        /**
         * Sums totalSize only over folders that have a scan, so unscanned folders count as 0.
         */
        String getTotalSizeText() {
            long totalSize = 0;

            for (RemnantModel.RemnantFolder item : items) {
                SizeScanTask task = (SizeScanTask) item.getTask();
                if (task != null) {
                    totalSize += task.getSizeInfo().totalSize;
                }
            }

            return FormatUtils.formatSize(totalSize);
        }

    }
}
