/*
 * createView inflates the property layout and fills in the name, the parent path, the type
 * (folder, or a MIME type from the name) and the modification date and time in the device's
 * format. A file's size is shown at once. For a folder, startCounting reuses a task given through
 * setTaskCallback or creates and starts its own, and each progress or status event posts
 * postCounts to the UI thread to redraw the size and contents. release cancels only a task the
 * panel created and stops further updates. setTaskCallback has to come before createView to be
 * used.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.SizeScanTask;
import app.analysis.ProgressListener;
import app.analysis.Task;
import app.analysis.TaskStatusListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The content of the properties dialog: name, place, type, size and modification date of a file.
 * A folder's size and the count of what it holds are counted in the background (by the caller's
 * counting task, or one of its own) and shown as they grow.
 */
public class PropertyPanel {
    public final FileSystemEntry fileInfo;
    /** The dialog the panel is shown in, set by the dialog. */
    public BaseDialog dialog;
    private final Context context;
    /**
     * Null until a caller supplies a task or startCounting creates one; release sets it back to
     * null.
     */
    private SizeScanTask countTask;
    /**
     * True only when the panel made the task, so only then does the panel start and cancel it.
     */
    private boolean ownTask;
    private TextView sizeView;
    private TextView containsView;

    public PropertyPanel(Context context, FileSystemEntry file) {
        this(context, file, false);
    }

    public PropertyPanel(Context context, FileSystemEntry file, boolean alertWindow) {
        this.context = context;
        this.fileInfo = file;
    }

    /**
     * Uses task (already counting this file) for the size, in place of a new one.
     */
    public void setTaskCallback(SizeScanTask task) {
        // Must be called before createView, because startCounting makes its own task when this
        // field is still null.
        this.countTask = task;
    }

    public boolean isLocal() {
        return PathUtils.isLocalPath(fileInfo.getFullPath());
    }

    public View createView() {
        View view = WrappedLayoutInflater.wrap(context).inflate(R.layout.property_panel, null);
        ((TextView) view.findViewById(R.id.property_name)).setText(fileInfo.getName());
        ((TextView) view.findViewById(R.id.property_path)).setText(context.getString(R.string.property_location,
                PathUtils.getParentPath(fileInfo.getFullPath())));
        ((TextView) view.findViewById(R.id.property_type)).setText(context.getString(R.string.property_type,
                fileInfo.isDirectory() ? context.getString(R.string.category_folder)
                        : FileTypeUtils.getMimeType(fileInfo.getName())));
        ((TextView) view.findViewById(R.id.property_modified)).setText(context.getString(R.string.property_modified,
                DateFormat.getDateFormat(context).format(new Date(fileInfo.getLastModified())) + " "
                        + DateFormat.getTimeFormat(context).format(new Date(fileInfo.getLastModified()))));
        sizeView = (TextView) view.findViewById(R.id.property_size_value);
        containsView = (TextView) view.findViewById(R.id.property_contains);
        // Only folders are counted; a file shows its own size and hides the contents line.
        if (fileInfo.isDirectory()) {
            startCounting();
        } else {
            containsView.setVisibility(View.GONE);
            showSize(fileInfo.getSize());
        }
        return view;
    }

    private void showSize(long size) {
        // Shows the same byte count twice, in the FormatUtils.formatSize form and the
        // formatWithComma form.
        sizeView.setText(context.getString(R.string.property_size_bytes, FormatUtils.formatSize(size),
                FormatUtils.formatWithComma(size)));
    }

    private void startCounting() {
        // Placeholder until the first postCounts runs on the UI thread.
        sizeView.setText(R.string.msg_computing);
        containsView.setText("");
        if (countTask == null) {
            List<FileSystemEntry> files = new ArrayList<FileSystemEntry>();
            files.add(fileInfo);
            countTask = new SizeScanTask(files, FileSystemManager.getInstance(), true);
            countTask.setRunState(SizeScanTask.STATE_COUNTING);
            ownTask = true;
        }
        // Listeners are added to a supplied task as well, so a task that is already counting still
        // updates this panel.
        countTask.addProgressListener(new ProgressListener() {
            @Override
            public void onProgress(Task task, ProgressInfo info) {
                postCounts();
            }
        });
        countTask.addStatusListener(new TaskStatusListener() {
            @Override
            public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
                postCounts();
            }
        });
        // A supplied task is never started here; its owner runs it.
        if (ownTask) {
            countTask.start();
        }
        // An immediate post shows whatever has been counted so far, which matters when a supplied
        // task has already made progress or finished.
        postCounts();
    }

    private void postCounts() {
        // Captures the current task so the posted runnable can tell whether release replaced it
        // before the runnable ran.
        final SizeScanTask task = countTask;
        StringUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After release countTask is null, so late posts caused by the cancelled task
                // change nothing.
                if (task != countTask) {
                    return;
                }
                // Reads the task's current totals; the folder count is lowered by one and floored
                // at 0, so folderCount 3 shows 2 and folderCount 0 shows 0.
                SizeScanTask.SizeInfo info = task.getSizeInfo();
                showSize(info.totalSize);
                // The count includes the folder itself, which it does not contain.
                containsView.setText(context.getString(R.string.property_contains, info.fileCount,
                        Math.max(0, info.folderCount - 1)));
            }
        });
    }

    /**
     * Stops the panel's own counting.
     */
    public void release() {
        // A supplied task belongs to its caller and keeps running; only the panel's own task is
        // cancelled.
        if (ownTask && countTask != null) {
            countTask.cancel();
        }
        // Clearing the field makes pending postCounts runnables stop at their identity check.
        countTask = null;
    }
}
