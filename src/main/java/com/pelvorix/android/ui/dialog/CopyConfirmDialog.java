/*
 * Shows a confirmation for copying or moving a set of entries, listing their names, the source
 * folder and the destination folder. For local sources it starts an AsyncTask that walks the files
 * with FileOperation. While the dialog is open, that task updates a count-and-size line,
 * publishing at most once every 300 ms and once more when the walk ends. Remote sources get only
 * the item count, with no size. All text is set in the constructor, so the dialog is ready to show
 * once built.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.util.FileOperation;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CopyConfirmDialog extends BaseDialog {

    /**
     * from must hold at least one entry, since from.get(0) is read. to supplies only its parent
     * path, for the destination line.
     */
    public CopyConfirmDialog(Context context, List<FileSystemEntry> from, FileSystemEntry to, boolean copyAction) {
        super(context);
        super.setContentView(R.layout.copy_confirm_dialog);

        ThemeManager.getInstance();

        TextView message = (TextView) mContentView.findViewById(R.id.message);
        TextView messageTitle = (TextView) mContentView.findViewById(R.id.message_t);

        TextView fromV = (TextView) mContentView.findViewById(R.id.from);
        TextView toV = (TextView) mContentView.findViewById(R.id.to);

        TextView from_ = (TextView) mContentView.findViewById(R.id.from_);
        TextView to_ = (TextView) mContentView.findViewById(R.id.to_);

        TextView confirmMsg = (TextView) mContentView.findViewById(R.id.confirm_msg);

        StringBuilder msgBuilder = new StringBuilder();
        int fileCount = from.size();
        // Only the first entry's parent path is used for the source line, and it is normalized
        // once.
        String fPath = null;
        for (int i = 0; i < fileCount; i++) {
        	String fileName = from.get(i).getName();
            if (fPath == null) {
                fPath = PathUtils.normalizePath(PathUtils.getParentPath(from.get(i).getFullPath()));
            }
        	// Falls back to the last segment of the full path when an entry has no name.
        	if (fileName == null) {
        		fileName = PathUtils.getFileName(from.get(i).getFullPath());
        	}
        	msgBuilder.append(fileName);
            // The separator goes only between names, so three entries give a , b , c.
            if (i + 1 != fileCount) {
                msgBuilder.append(" , ");
            }
        }

        if (copyAction) {
            setTitle(R.string.action_copy);
			confirmMsg.setText(R.string.copy_confirm_message);
        } else {
            setTitle(R.string.action_move);
			confirmMsg.setText(R.string.move_confirm_message);
        }

        // Remote sources are not walked, so the message shows the entry count with an empty size
        // part.
        if (PathUtils.isRemotePath(from.get(0).getParentPath())) {
            messageTitle.setText(context.getString(R.string.task_progress_multi_item_message, from.size(), ""));
        } else {
            StringBuilder sb = new StringBuilder(256);
            AsyncTask<List<File>, String, Void> asyncTask = new AsyncTask<List<File>, String, Void>() {

                FileOperation fileOp;

                @Override
                protected Void doInBackground(List<File>... file) {
                    return runCopy(file);
                }

                @Override
                protected void onPostExecute(Void result) {
                    reportProgress(result);
                }

                @Override
                protected void onProgressUpdate(String... progress) {
                    updateText(progress);
                }

                protected Void runCopy(List<File>... file) {
                    FileOperation.FileOperationListener listener = new FileOperation.FileOperationListener() {
                        // -1 marks that nothing has been published yet, so the first file reports
                        // at once.
                        private long lastTime = -1;

                        @Override
                        public void onFile(File path) {
                            if (lastTime == -1) {
                                lastTime = System.currentTimeMillis();
                                publishProgress(fileOp.getFileCount() + "", FormatUtils.formatSize(fileOp.getTotalSize()));
                            } else if (System.currentTimeMillis() - lastTime > 300) {
                                lastTime = System.currentTimeMillis();
                                publishProgress(fileOp.getFileCount() + "", FormatUtils.formatSize(fileOp.getTotalSize()));
                            }
                        }
                    };
                    fileOp = new FileOperation(listener);
                    // calculate walks the given files on the background thread and calls onFile
                    // for each one, while fileOp accumulates the count and total size.
                    fileOp.calculate(file[0]);
                    // This final report makes the shown counts complete even if the last files
                    // fell inside the 300 ms window.
                    publishProgress(fileOp.getFileCount() + "", FormatUtils.formatSize(fileOp.getTotalSize()), "over");
                    return null;
                }

                protected void reportProgress(Void result) {
                    //update text
                    publishProgress(fileOp.getFileCount() + "", FormatUtils.formatSize(fileOp.getTotalSize()));
                }

                protected void updateText(String... counts) {
                    // counts[0] is the file count and counts[1] is the formatted size; any further
                    // values are not read.
                    String size = context.getString(R.string.task_progress_multi_item_message_size, counts[1]);
                    messageTitle.setText(context.getString(R.string.task_progress_multi_item_message, counts[0], size));
                }

                @Override
                protected void onCancelled() {
                    // fileOp is null if the task is cancelled before runCopy creates it.
                    if (fileOp != null) {
                        fileOp.cancel();
                    }
                }
            };

            List<File> inputFileList = new ArrayList<File>();
            // Each entry becomes a java.io.File built from its full path, because FileOperation
            // walks local files.
            for (FileSystemEntry entry : from) {
                inputFileList.add(new File(entry.getFullPath()));
            }
            asyncTask.execute(inputFileList);
        }

        message.setText(context.getString(R.string.task_progress_message_name, msgBuilder.toString()));


        fromV.setText(PathUtils.getDisplayPath(fPath));

        toV.setText(PathUtils.getDisplayPath(to.getParentPath()));
    }
}
