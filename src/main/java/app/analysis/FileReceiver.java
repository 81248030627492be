/*
 * Wraps an accepted ReceiveRequest in a task. The constructor fills progress with the announced
 * size and name, startReceive can show a progress dialog before it starts the task, and
 * performWork hands the whole transfer to request.receive. Every callback from receive copies its
 * received byte count into progress. The task is built with an empty file list, and performWork
 * never calls processFile.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.pop.app.filetransfer.ReceiveTask.FileTransferTask;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Receives what another device shares on the LAN (a MYPOST without a sender name) into the folder
 * that the user picked, as a task with the usual progress dialog.
 */
public class FileReceiver extends ReceiveTask {

    /** A LAN share waiting for the user's answer; openMode opens the file once received. */
    public static class ReceiveRequest extends FileTransferTask {
        public boolean openMode;

        public ReceiveRequest(String message, String name, String savePath, Socket socket, long size) {
            super(message, name, savePath, socket, size);
        }
    }

    private final ReceiveRequest request;

    private FileReceiver(ReceiveRequest request) {
        // The file list stays empty; the target folder is the request's savePath.
        super(new ArrayList<FileSystemEntry>(), request.savePath);
        this.request = request;
        progress.totalSize = request.size;
        progress.sizeKnown = true;
        progress.names = request.name;
    }

    public static FileReceiver startReceive(Activity activity, ReceiveRequest request, boolean showDialog) {
        FileReceiver task = new FileReceiver(request);
        if (showDialog) {
            new TaskProgressDialog(activity, activity.getString(R.string.progress_receiving), task).show();
        }
        task.start();
        return task;
    }

    @Override
    public boolean performWork() {
        progress.state = 2;
        boolean ok = request.receive(new Runnable() {
            @Override
            public void run() {
                // Runs on each callback from receive and reports the running byte total, not a
                // per-call amount.
                progress.processedSize = request.received;
                notifyProgress(progress);
            }
        });
        progress.finished = ok;
        if (ok) {
            setResult(0, null);
        } else {
            // Result 10000 with the file name and target folder marks a failed receive, as the
            // other tasks here do for their failures.
            setResult(10000, new TaskResult.TaskError("Cannot receive " + request.name, request.savePath));
        }
        return ok;
    }

    @Override
    protected boolean processFile(FileSystemEntry file) {
        return true;
    }
}
