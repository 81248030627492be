/*
 * Drives the send side. A static call records the chosen files as path strings and opens the
 * screen. The screen starts a WifiPeerManager and lists each new peer in a row whose index matches
 * the peers list. Tapping a hotspot peer that is not yet joined asks the manager to connect, and
 * onPeerConnected then sends. Any other tap sends at once. send() rebuilds file entries from the
 * stored strings, stores the new FileTransfer in a static field of the progress screen, opens that
 * screen, starts the transfer and closes this one.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import app.analysis.AppFile;
import app.analysis.BaseActivity;
import app.analysis.DeviceInfo;
import app.analysis.FileTransfer;

import java.util.ArrayList;
import java.util.List;

/**
 * The sender's second step: finds the receivers around (WifiPeerManager: their hotspots, the LAN,
 * zeroconf), and sends the files picked in TransferFileSelectActivity to the one tapped, joining
 * its hotspot first when it is one. The transfer then shows in FileTransferProcessActivity.
 */
public class FileTransferSendActivity extends BaseActivity implements WifiPeerManager.PeerListener {

    /** The files to send: full paths, an app as "path\nname.apk". */
    public static final ArrayList<String> sendFilePaths = new ArrayList<String>();

    /**
     * Parallel to the adapter's rows: the peer at index i is the one shown in row i, which is how
     * a tap finds its peer.
     */
    private final List<DeviceInfo> peers = new ArrayList<DeviceInfo>();
    private ArrayAdapter<String> adapter;
    private WifiPeerManager peerManager;

    /**
     * Clears first, so each call replaces the files of any earlier send rather than adding to
     * them.
     */
    public static void start(Activity activity, List<FileSystemEntry> items) {
        sendFilePaths.clear();
        sendFilePaths.addAll(collectPaths(items));
        activity.startActivity(new Intent(activity, FileTransferSendActivity.class));
    }

    /**
     * App entries become "fullPath\nname.apk", a two-part string split by a newline; other entries
     * contribute just their full path.
     */
    static ArrayList<String> collectPaths(List<FileSystemEntry> items) {
        // An app entry with full path "/a/base.apk" and name "Foo" becomes "/a/base.apk\nFoo.apk".
        // send() later splits it back into the path and the display name.
        ArrayList<String> result = new ArrayList<>();
        // Locks the list while iterating, so concurrent writers synchronizing on the same list
        // cannot change it mid-loop.
        synchronized (items) {
            for (FileSystemEntry item : items) {
                if (item instanceof AppFile) {
                    AppFile app = (AppFile) item;
                    result.add(app.getFullPath() + "\n" + app.getName() + ".apk");
                } else {
                    result.add(item.getFullPath());
                }
            }
        }

        return result;
    }

    /**
     * Asks for the name under which this phone shows to others; cancelable lets the user keep the
     * old one. onDone runs once a name is saved.
     */
    public static void showAccountNameDialog(Activity activity, boolean cancelable, final Runnable onDone) {
        // Prefilled with the saved name so the user edits it rather than retyping it.
        final EditText input = new EditText(activity);
        input.setText(AppSettings.getInstance().getTransferUserName());
        BaseDialog dialog = new BaseDialog(activity);
        dialog.setTitle(R.string.sender_account_name);
        dialog.setContentView(input);
        dialog.setCancelable(cancelable);
        dialog.setConfirmButton(activity.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString().trim();
                // A blank or whitespace-only name returns without dismissing, so the dialog stays
                // open and nothing is saved.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                AppSettings.getInstance().setTransferUserName(name);
                dialog.dismiss();
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_transfer_send_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_top));
        setTitle(R.string.sender_choose_receiver);

        ListView list = (ListView) findViewById(R.id.list_devices);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row index and peers index are the same, because rows are only ever added in step
                // with peers.
                DeviceInfo peer = peers.get(position);
                // A hotspot peer has to be joined before sending. connectToPeer leads to
                // onPeerConnected, which calls send.
                if (peer.isAp && !peer.isConnected) {
                    peerManager.connectToPeer(peer);
                } else {
                    send(peer);
                }
            }
        });

        peerManager = new WifiPeerManager(this);
        peerManager.setListener(this);
        // Discovery runs from here until onDestroy stops it.
        peerManager.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (peerManager != null) {
            peerManager.stop();
        }
    }

    @Override
    public void onPeerAdded(DeviceInfo peer) {
        // New and updated peers go the same way, so a peer first seen through an update is still
        // listed.
        onPeerUpdated(peer);
    }

    @Override
    public void onPeerUpdated(DeviceInfo peer) {
        // contains relies on DeviceInfo's equals. An already listed peer is not added again, and
        // its row label is not refreshed.
        if (peers.contains(peer)) {
            return;
        }
        peers.add(peer);
        adapter.add(peer.isAp ? peer.name : peer.name + " (" + peer.ip + ")");
    }

    @Override
    public void onPeerConnected(DeviceInfo peer) {
        send(peer);
    }

    private void send(DeviceInfo peer) {
        List<FileSystemEntry> files = new ArrayList<FileSystemEntry>();
        for (String path : sendFilePaths) {
            // A plain path gives one part. An app string gives the real path in parts[0] and the
            // name to show the receiver in parts[1].
            String[] parts = path.split("\n");
            FileSystemEntry file = FileSystemManager.getInstance(this).getFile(parts[0]);
            if (parts.length > 1) {
                file.putExtra("displayname", parts[1]);
            }
            files.add(file);
        }
        FileTransfer task = new FileTransfer(files, peer.ip, AppSettings.getInstance().getTransferUserName());
        task.receiverName = peer.name;
        // Stored before the progress screen is started, so that screen's onCreate finds the task.
        FileTransferProcessActivity.sendTask = task;
        FileTransferProcessActivity.startTransfer(this, false, peer.name, peer.ip);
        // Started after the progress screen was requested. If it ends before that screen attaches,
        // the status 4 check in its onCreate still shows the result.
        task.start();
        // Closes the picker so that Back from the progress screen does not return to it.
        finish();
    }
}
