/*
 * Shows the live state of one transfer, in one of two modes chosen by the "receive" intent extra.
 * Receiving subscribes to the ReceiveTask singleton and replays the tasks it already has. Sending
 * attaches progress and status listeners to the static sendTask that the send screen stored. Both
 * kinds of callback arrive on worker threads, and the show* helpers post every view change to the
 * UI thread. Listeners are added in onCreate and removed in onDestroy.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.pelvorix.android.pop.app.filetransfer.ReceiveTask.FileTransferTask;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.local.LocalFileEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.BaseActivity;
import app.analysis.FileTransfer;
import app.analysis.ProgressListener;
import app.analysis.Task;
import app.analysis.TaskStatusListener;
import app.analysis.TransferListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The progress of a phone-to-phone transfer, sending (the task that FileTransferSendActivity
 * started) or receiving (ReceiveTask's transfers): the bytes so far, then the files done.
 */
public class FileTransferProcessActivity extends BaseActivity
        implements ReceiveTask.Listener, ProgressListener, TaskStatusListener {

    /** The transfer that the sender started, shown when this screen is not for receiving. */
    static FileTransfer sendTask;

    /**
     * Picks the mode for the whole life of the screen, so onDestroy unregisters from the same
     * source that onCreate registered with.
     */
    private boolean receiving;
    private String peerName;
    private TextView statusView;
    private TransferListAdapter adapter;
    /**
     * Receive tasks that have already been listed as done. STATE_DONE can be reported more than
     * once, by the onCreate replay and by the final notify, and this list stops the files from
     * being added twice. It is locked because callbacks come from receiving threads.
     */
    private final List<FileTransferTask> shownTasks = new ArrayList<FileTransferTask>();

    /**
     * The extras written here are read back in onCreate, and receiving decides which source the
     * screen listens to.
     */
    public static void startTransfer(Activity activity, boolean receiving, String peerName, String host) {
        Intent intent = new Intent(activity, FileTransferProcessActivity.class);
        intent.putExtra("receive", receiving);
        intent.putExtra("name", peerName);
        intent.putExtra("host", host);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_transfer_process_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_top));
        // When the extra is missing the screen defaults to the receiving mode.
        receiving = getIntent().getBooleanExtra("receive", true);
        peerName = getIntent().getStringExtra("name");
        setTitle(getString(receiving ? R.string.sender_receiving_from : R.string.sender_sending_to, peerName));

        statusView = (TextView) findViewById(R.id.tv_status);
        RecyclerView list = (RecyclerView) findViewById(R.id.transfer_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransferListAdapter(this, false);
        list.setAdapter(adapter);

        if (receiving) {
            ReceiveTask receiveTask = ReceiveTask.getInstance(this);
            receiveTask.addListener(this);
            // Replays the transfers that started or ended before this screen opened, so their
            // current state shows at once.
            for (FileTransferTask task : receiveTask.getTasks()) {
                onTransferChanged(task);
            }
        } else if (sendTask != null) {
            sendTask.addProgressListener(this);
            sendTask.addStatusListener(this);
            // If the send reached status 4 before the listener was added, no status change will
            // arrive, so the done list is shown now.
            if (sendTask.getStatus() == 4) {
                showDone(sendTask.sentPaths);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the same source, so the long-lived singleton or static task stops
        // calling into a destroyed screen.
        if (receiving) {
            ReceiveTask.getInstance(this).removeListener(this);
        } else if (sendTask != null) {
            sendTask.removeProgressListener(this);
            sendTask.removeStatusListener(this);
        }
    }

    /**
     * Progress comes from transfer threads, so the text update is posted to the UI thread.
     */
    private void showBytes(final long done, final long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusView.setText(FormatUtils.formatSize(done) + " / " + FormatUtils.formatSize(total));
            }
        });
    }

    /**
     * Turns the saved paths into local entries for the list. Each call appends rows, which is why
     * done receive tasks are filtered through shownTasks first.
     */
    private void showDone(final List<String> paths) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<FileSystemEntry> files = new ArrayList<FileSystemEntry>();
                for (String path : paths) {
                    files.add(new LocalFileEntry(new File(path)));
                }
                adapter.addFiles(files);
                adapter.notifyDataSetChanged();
                statusView.setText(R.string.sender_transfer_done);
            }
        });
    }

    private void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.sender_transfer_failed);
            }
        });
    }

    @Override
    public void onTransferChanged(FileTransferTask task) {
        if (task.state == FileTransferTask.STATE_DONE) {
            // The check and the add happen under one lock, so two threads that report the same
            // done task cannot both pass.
            synchronized (shownTasks) {
                if (shownTasks.contains(task)) {
                    return;
                }
                shownTasks.add(task);
            }
            showDone(task.receivedPaths);
        } else if (task.state == FileTransferTask.STATE_FAILED) {
            showFailed();
        } else {
            // Waiting and running tasks both show the byte count, which is received against size.
            showBytes(task.received, task.size);
        }
    }

    @Override
    public void onProgress(Task task, ProgressListener.ProgressInfo info) {
        // Only the send path calls this. Processed and total sizes map straight to the status
        // text.
        showBytes(info.processedSize, info.totalSize);
    }

    @Override
    public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
        // Status 4 is handled as finished and 5 as failed. Any other status change leaves the
        // screen as it is.
        if (newStatus == 4) {
            showDone(((FileTransfer) task).sentPaths);
        } else if (newStatus == 5) {
            showFailed();
        }
    }
}
