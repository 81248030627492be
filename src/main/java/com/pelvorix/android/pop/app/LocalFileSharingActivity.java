/*
 * Lets the user pick devices found on the local network and either send files to them or, in play
 * mode, play the first file on each chosen device. The files come either from a "files_selected"
 * list built by the static share helpers or from send and send-multiple intents, whose URIs are
 * turned into file paths. The target array starts from LanScanner's known hosts. As
 * ProgressListener and TaskStatusListener, the activity's scan callbacks post messages to a
 * main-thread handler, which merges the new host list into the targets and redraws the list. Row
 * clicks and menu actions change which targets are selected, and sendToSelected passes each
 * selected address to FileTransfer or PlayerSender.
 */
package com.pelvorix.android.pop.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.network.EsNetworkActivity;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.SimpleTaskProgressDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import app.analysis.ActionMenuItem;
import app.analysis.AppFile;
import app.analysis.BaseActivity;
import app.analysis.FileShareServer;
import app.analysis.FileTransfer;
import app.analysis.LanScanner;
import app.analysis.PlayerSender;
import app.analysis.ProgressListener;
import app.analysis.SceneActivityHost;
import app.analysis.Task;
import app.analysis.TaskStatusListener;

import java.util.ArrayList;
import java.util.List;

public class LocalFileSharingActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, ProgressListener, TaskStatusListener {
    /**
     * One row of the device list: a display name, a host address and whether the user ticked it.
     * fromAddresses never sets name, so with the empty default a row shows only "(address)".
     */
    public static class Target {
        public String name = "";
        public String address = null;
        public boolean selected = false;

        /**
         * Builds one unselected Target for each address, in the same order. An empty address array
         * gives an empty target array.
         */
        static Target[] fromAddresses(String[] addresses) {
            Target[] targets = new Target[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                targets[i] = new Target();
                targets[i].address = addresses[i];
            }
            return targets;
        }
    }

    /**
     * Set at the end of a successful onCreate and cleared in onDestroy. refreshTargets and the
     * scan-finished handler branch check it so they act only while a screen is alive.
     */
    private static LocalFileSharingActivity activeInstance;
    /**
     * Read by the adapter and changed by clicks, menu actions and merges, all inside synchronized
     * blocks on the array. mergeTargets replaces the array with a new one rather than changing it
     * in place.
     */
    private Target[] targets;
    private BaseAdapter adapter;
    private List<FileSystemEntry> selectedFiles;
    private ListView deviceList;
    TextView emptyView;
    private ActionMenuItem selectAllItem;
    private ActionMenuItem selectNoneItem;
    private Handler handler;
    /**
     * Non-null while a scan started by this screen is running. onTaskStatusChange clears it, and
     * rescan uses it to choose between showing the running scan and starting a new one.
     */
    private LanScanner scanTask;
    /**
     * Built once by showHelpDialog and shown again on later calls.
     */
    private BaseDialog dialog;
    private ThemeManager theme;
    /**
     * Comes from the "play" extra. It picks the send or play icon and label in addMenuItems and
     * the branch taken in sendToSelected.
     */
    private boolean playMode;
    private NotificationManager notificationManager;
    private FrameLayout bodyContainer;
    /**
     * Stays null until initViews runs. The handler's scan-finished branch and rescan both call it,
     * so they depend on onCreate having reached initViews.
     */
    private ProgressBar progressBar;

    public LocalFileSharingActivity() {
        playMode = false;
        selectedFiles = new ArrayList<FileSystemEntry>();
        progressBar = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }

        setContentView(R.layout.file_sharing);
        // the other devices exchange names with this one, and send to it, through the server
        FileShareServer.getInstance(null);

        setTitle(R.string.es_net_choose_target);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        theme = getThemeManager();

        // Seeded with hosts already known, so devices can appear before any new scan reports.
        targets = Target.fromAddresses(LanScanner.getDiscoveredHosts(this));

        playMode = getIntent().getBooleanExtra("play", false);

        // Entries come from shareFilesWithMode. An app entry such as "<apk path>\nNotes.apk"
        // splits into the path in s1[0] and a display name in s1[1], which is stored as the
        // "displayname" extra. A plain entry has no newline and only gives a path.
        ArrayList<String> arrayListExtra = getIntent().getStringArrayListExtra("files_selected");
        if (arrayListExtra != null) {
            for (int i = 0; i < arrayListExtra.size(); i++) {
                // Each entry is "path" or "path\ndisplay name"
                String[] s1 = arrayListExtra.get(i).split("\n");
                FileSystemManager fileManager = FileSystemManager.getInstance(this);
                FileSystemEntry fileEntry = fileManager.getFile(s1[0]);
                if (s1.length > 1) {
                    fileEntry.putExtra("displayname", s1[1]);
                }
                selectedFiles.add(fileEntry);
            }
        } else {
            String s = getIntent().getAction();
            System.out.println("*****************" + s);
            // A single shared item arrives as one EXTRA_STREAM URI. A missing URI closes the
            // activity.
            if (Intent.ACTION_SEND.equals(s)) {
                Uri uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri == null) {
                    finish();
                    return;
                }
                // For non-content URIs, such as file URIs, the URI's own path is used as the file
                // path.
                String filePath = uri.getPath();
                FileSystemManager fileManager = FileSystemManager.getInstance(this);
                String uriScheme = uri.getScheme();
                // Content URIs are resolved to a file path through the media DATA column. Hosts
                // other than "media" and "com.pelvorix.fileu" are refused, and the activity
                // closes.
                if (uriScheme != null && uriScheme.startsWith("content")) {
                    String host = uri.getHost();
                    if (!host.equals("media") && !"com.pelvorix.fileu".equals(host)) {
                        Toaster.showResource(this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
                        finish();
                        return;
                    }
                    Cursor cursor = null;
                    try {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = getContentResolver().query(uri, proj, null, null, null);
                        if (cursor != null) {
                            // Only the first row of the query is read, and its DATA column
                            // replaces the URI path.
                            cursor.moveToNext();
                            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            filePath = cursor.getString(index);
                        } else {
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        finish();
                        return;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // A path that ESFileSharingActivity.isInPrivateDataDir accepts is refused with a
                // toast, and the activity closes.
                if (ESFileSharingActivity.isInPrivateDataDir(this, filePath)) {
                    Toaster.showResource(this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
                    finish();
                    return;
                }
                FileSystemEntry entry = fileManager.getFile(filePath);
                selectedFiles.add(entry);
                // Only the single-item branch makes this check. The multi-item branch goes
                // straight to the device list even when the device has no local address.
                byte[] ip = LanScanner.localIpAddress(this);
                // Without a local IP there is no LAN to scan, so the resolved file path goes to
                // the network screen instead.
                if (ip == null) {
                    ArrayList paths = new ArrayList();
                    paths.add(filePath);
                    EsNetworkActivity.launch(this, paths, playMode);
                    finish();
                    return;
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(s)) {
                ArrayList plist = new ArrayList();
                plist = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (plist != null) {
                    for (int i = 0; i < plist.size(); i++) {
                        Uri uri = (Uri) plist.get(i);
                        String path = uri.getPath();
                        FileSystemManager fileManager = FileSystemManager.getInstance(this);
                        String scheme = uri.getScheme();
                        if (scheme != null && scheme.startsWith("content")) {
                            String host = uri.getHost();
                            if (!host.equals("media") && !"com.pelvorix.fileu".equals(host)) {
                                Toaster.showResource(this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
                                finish();
                                return;
                            }
                            Cursor cursor = null;
                            try {
                                String[] proj = {MediaStore.Images.Media.DATA};
                                cursor = getContentResolver().query(uri, proj, null, null, null);
                                if (cursor != null) {
                                    cursor.moveToNext();
                                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    path = cursor.getString(columnIndex);
                                } else {
                                    finish();
                                    return;
                                }
                            } catch (Exception e) {
                                finish();
                                return;
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        if (ESFileSharingActivity.isInPrivateDataDir(this, path)) {
                            Toaster.showResource(this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);
                            finish();
                            return;
                        }
                        FileSystemEntry entry = fileManager.getFile(path);
                        selectedFiles.add(entry);
                    }
                } else {
                    finish();
                    return;
                }
            } else {
                finish();
                return;
            }
        }

        // Runs only after selectedFiles is filled, so a scan starts only for a screen that has
        // something to send. activeInstance is set after the adapter exists, so refreshTargets can
        // use it.
        initViews(true);
        activeInstance = this;
        // Created in onCreate, so it runs its messages on the main thread where the views can be
        // touched. What 0 means is a progress report from onProgress: merge and redraw. What 1
        // means is a finished scan from onTaskStatusChange: it also hides the spinner, sets the
        // empty-list text and, if no host was found, opens the help dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        mergeTargets();
                        adapter.notifyDataSetChanged();
                        String name = ((String) message.obj);
                        return;
                    case 1:
                        mergeTargets();
                        adapter.notifyDataSetChanged();
                        synchronized (targets) {
                            // The activeInstance check keeps the dialog from opening after
                            // onDestroy has cleared it.
                            if (targets.length == 0 && activeInstance != null) {
                                LocalFileSharingActivity.this.showHelpDialog();
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                        emptyView.setText(R.string.es_net_target_scanning);
                        return;
                }
            }
        };
    }

    /**
     * The bodyContainer check makes this run only once. With no targets, it starts a scan only if
     * none is running and startScan is true, shows the spinner and blanks the empty text. With
     * targets already present, it shows the spinner only when a scan is in progress.
     */
    private void initViews(boolean startScan) {
        if (bodyContainer == null) {
            bodyContainer = (FrameLayout) findViewById(R.id.body_container);
            deviceList = (ListView) bodyContainer.findViewById(R.id.list_devices);
            emptyView = (TextView) bodyContainer.findViewById(R.id.empty);
            deviceList.setEmptyView(emptyView);
            deviceList.setAdapter(createAdapter());
            deviceList.setOnItemClickListener(this);
            progressBar = (ProgressBar) findViewById(R.id.progress);
            synchronized (targets) {
                if (targets.length == 0) {
                    if (scanTask == null && startScan) {
                        scanTask = LanScanner.start(this, this, this, true);
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    emptyView.setText("");
                } else if (scanTask != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> items) {
        ActionMenuItem refresh = new ActionMenuItem(R.drawable.toolbar_refresh, R.string.action_refresh).withClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                LocalFileSharingActivity.this.rescan();
                return false;
            }
        });

        selectAllItem = new ActionMenuItem(R.drawable.toolbar_checkall, R.string.action_select_all)
                .withClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        selectAll();
                        return false;
                    }
                });

        selectNoneItem = new ActionMenuItem(R.drawable.toolbar_check_none, R.string.action_select_none)
                .withClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        selectNone();
                        return false;
                    }
                }).withVisible(false);

        ActionMenuItem send = new ActionMenuItem(playMode ? R.drawable.toolbar_playto : R.drawable.toolbar_send, playMode ? R.string.action_play_to : R.string.action_send)
                .withClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        sendToSelected();
                        return true;
                    }
                });

        items.add(refresh);
        items.add(selectAllItem);
        items.add(selectNoneItem);
        items.add(send);
    }

    /**
     * Same as shareFilesWithMode in send mode rather than play mode.
     */
    public static void shareFiles(final SceneActivityHost host, final List<FileSystemEntry> files) {
        shareFilesWithMode(host, files, false);
    }

    /**
     * Turns entries into the strings onCreate parses. An AppFile becomes "path\nname.apk", and any
     * other entry becomes its path. With no local IP address, the paths go to EsNetworkActivity
     * instead of this screen.
     */
    public static void shareFilesWithMode(final SceneActivityHost host, final List<FileSystemEntry> files, final boolean playMode) {
        final ArrayList paths = new ArrayList();

        for (int i = 0; i < files.size(); i++) {

            if (files.get(i) instanceof AppFile) {
                AppFile app = (AppFile) files.get(i);
                paths.add(app.getPath() + "\n" + app.getName() + ".apk");
            } else {
                paths.add(((FileSystemEntry) files.get(i)).getPath());
            }
        }

        if (LanScanner.localIpAddress(host.getHostContext()) == null) {
            EsNetworkActivity.launch(host, paths, playMode);
            return;
        }

        // A copy is made only when there is exactly one path and PathUtils.needsLocalCopy accepts
        // it. For example, one such file named a.mp4 is copied to AppPaths.tempDir + "/a.mp4".
        // With two or more paths, nothing is copied.
        if ((paths.size() == 1) && (PathUtils.needsLocalCopy((String) paths.get(0)))) {
            // Copy the single file to a local folder first, then share the copy
            final String destination = AppPaths.tempDir + "/" + PathUtils.getFileName((String) paths.get(0));
            // Passed to FileCopyHelper to run after the copy. It swaps the list's only entry for
            // the copy's path, so the activity opens on the local copy.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    paths.clear();
                    paths.add(destination);
                    LocalFileSharingActivity.startSharingActivity(host, paths, playMode);
                }
            };
            FileCopyHelper.copyFile(host.getActivity(), (String) paths.get(0), destination, run, false);
            return;
        }
        startSharingActivity(host, paths, playMode);
    }

    /**
     * The "play" and "files_selected" extras set here are the ones onCreate reads back.
     */
    public static void startSharingActivity(SceneActivityHost host, ArrayList<String> fileNames, boolean playMode) {
        Intent intent = new Intent();
        intent.putExtra("play", playMode);
        intent.putStringArrayListExtra("files_selected", fileNames);
        intent.setClass(host.getHostContext(), LocalFileSharingActivity.class);
        host.getActivity().startActivity(intent);
    }

    /**
     * Lets code outside this screen ask for the host list to be merged again and redrawn. When no
     * screen is alive, it does nothing.
     */
    public static void refreshTargets() {
        LocalFileSharingActivity instance = activeInstance;
        if (instance == null) return;
        instance.mergeTargets();
        activeInstance.adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
        if (newStatus == 4 || newStatus == 5) {
            // The handler is null when onCreate returned early, so the null check skips sending in
            // that case.
            Message message = Message.obtain(handler, 1, (Object) null);
            if (message != null && handler != null) {
                handler.sendMessage(message);
            }
            scanTask = null;
        }
    }

    @Override
    public void onProgress(Task task, ProgressListener.ProgressInfo progressInfo) {
        String name = progressInfo.message;
        Message message = Message.obtain(handler, 0, name);
        if (message != null && handler != null) {
            handler.sendMessage(message);
        }
    }

    // Reloads the discovered hosts while keeping the selection of known ones
    private void mergeTargets() {
        // Example: old targets B (selected) and D (not selected), new hosts B and C. The result is
        // B selected and C not selected. Addresses are matched with equals, and D is dropped
        // because the scan no longer lists it.
        synchronized (targets) {
            Target[] merged = Target.fromAddresses(LanScanner.getDiscoveredHosts(this));
            for (int i = 0; i < merged.length; i++) {
                for (int j = 0; j < targets.length; j++) {
                    if (targets[j].address.equals(merged[i].address)) {
                        merged[i].selected = targets[j].selected;
                    }
                }
            }
            // Swapping the array makes the adapter's count and rows follow the new host list on
            // the next redraw.
            targets = merged;
            updateMenu();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!hasPermission()) {
            return;
        }
        if (scanTask != null) {
            scanTask.removeStatusListener((TaskStatusListener) this);
        }
        activeInstance = null;
    }

    /**
     * Goes through every target. In play mode, each selected address gets the first selected file
     * through PlayerSender and the ongoing notification is posted again. In send mode, each
     * selected address gets the whole file list through FileTransfer. With any target selected,
     * the activity finishes. With none, a toast asks for a device. An exception from any step ends
     * the method with neither.
     */
    public void sendToSelected() {
        try {
            boolean selected = false;
            setTitle(R.string.progress_transferring);
            synchronized (targets) {
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i].selected) {
                        selected = true;
                        if (playMode) {
                            PlayerSender.play(this, selectedFiles.get(0), targets[i].address);
                            Intent intent = new Intent(this, FileSharingNotificationActivity.class);
                            // Joins all selected file names with commas, without a trailing one.
                            // For example, a.mp4 and b.mp4 give "a.mp4,b.mp4".
                            StringBuilder sb = new StringBuilder();
                            int count = this.selectedFiles.size();
                            for (int j = 0; j < count; j++) {
                                sb.append(this.selectedFiles.get(j).getName());
                                if (j < (count - 1)) {
                                    sb.append(",");
                                }
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("file_name", sb.toString());
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                                    intent, 134217728);
                            Notification notification = new Notification.Builder(this)
                                    .setTicker(getString(R.string.action_share)).setSmallIcon(
                                            R.drawable.toolbar_playto).setWhen(
                                            System.currentTimeMillis()).setOngoing(true).setContentText(
                                            getString(R.string.action_share)).setContentIntent(pendingIntent).getNotification();
                            // The fixed id 1 means each later play notification replaces the
                            // previous one instead of adding another.
                            notificationManager.notify(1, notification);
                        } else {
                            FileTransfer.send(this, selectedFiles, targets[i].address, true);
                        }
                    }
                }
            }
            if (selected) {
                finish();
            } else {
                Toaster.showResource(this, R.string.select_device,
                        Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
        }
    }

    /**
     * While a scan is running, this shows a progress dialog bound to it instead of starting a
     * second scan. Otherwise it starts a scan and shows the spinner, which the handler hides when
     * the scan finishes.
     */
    public void rescan() {
        if (scanTask != null) {
            new SimpleTaskProgressDialog(this, getString(R.string.progress_scanning), scanTask).show();
        } else {
            scanTask = LanScanner.start(this, this, this, true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks every target, then updateMenu swaps select all for select none and the list redraws
     * its checkboxes.
     */
    public void selectAll() {
        synchronized (targets) {
            for (int i = 0; i < targets.length; i++) {
                targets[i].selected = true;
            }
        }
        updateMenu();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every target's flag. With at least one target present, updateMenu then shows select
     * all again.
     */
    public void selectNone() {
        synchronized (targets) {
            for (int i = 0; i < targets.length; i++) {
                targets[i].selected = false;
            }
        }
        updateMenu();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the help dialog on first use and keeps it, so later calls only show it again. Its
     * buttons open Wi-Fi settings, retry the scan, open EsNetworkActivity to join a network
     * (hidden when AppConfig.hideJoinNetwork is set) or just close the dialog.
     */
    public void showHelpDialog() {
        if (dialog == null) {
            final BaseDialog.Builder builder = new BaseDialog.Builder(this);
            builder.setTitle(R.string.message_hint);
            View view = WrappedLayoutInflater.wrap(this).inflate(R.layout.dialog_file_sharing, null);
            builder.setView(view);
            Button button1 = (Button) view.findViewById(R.id.button);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // NEW_TASK starts the system Wi-Fi settings in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            ((Button) view.findViewById(R.id.btn_retry)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalFileSharingActivity.this.rescan();
                    builder.dialog.dismiss();
                }
            });
            final Button button3 = (Button) view.findViewById(R.id.btn_join_a_network);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    Intent joinANetworkList = new Intent(LocalFileSharingActivity.this, EsNetworkActivity.class);
                    startActivity(joinANetworkList);
                    builder.dialog.dismiss();
                }
            });
            Button button4 = (Button) view.findViewById(R.id.btn_cancel);
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dialog.dismiss();
                }
            });
            if (AppConfig.hideJoinNetwork) {
                button3.setVisibility(View.GONE);
            }
            // The dialog returned by show is stored so the next call can reuse it without building
            // it again.
            this.dialog = builder.show();
            return;
        }
        this.dialog.show();
    }

    /**
     * Row positions map directly to indices in targets, and getItem returns only the position as
     * an Integer. The adapter is also stored in the field that the handler and the selection
     * methods redraw through.
     */
    private BaseAdapter createAdapter() {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                synchronized (targets) {
                    return targets.length;
                }
            }

            @Override
            public Object getItem(int i) {
                return Integer.valueOf(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup paramViewGroup) {
                // Reuses a recycled row when one is given. Each row is reset so the choose frame
                // is visible and the waiting frame hidden, then its text and checkbox are set from
                // the target at that position.
                synchronized (targets) {
                    if (view == null) {
                        view = WrappedLayoutInflater.wrap(LocalFileSharingActivity.this).inflate(R.layout.item_esnet_target, null);
                    }
                    try {
                        View chooseFrame = view.findViewById(R.id.frame_choose);
                        View waitingFrame = view.findViewById(R.id.frame_waiting);
                        Target target = targets[i];

                        chooseFrame.setVisibility(View.VISIBLE);
                        waitingFrame.setVisibility(View.INVISIBLE);
                        TextView message = (TextView) chooseFrame.findViewById(R.id.choose_message);
                        message.setTextColor(theme.getMainTextColor());
                        message.setText(target.name + "(" + target.address + ")");
                        CheckBox checkBox = (CheckBox) chooseFrame.findViewById(R.id.choose_checkbox);
                        checkBox.setChecked(target.selected);

                        return view;
                    } catch (Exception localException) {
                        return view;
                    }
                }
            }
        };
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        synchronized (targets) {
            if (targets.length != 0) {
                Target target = targets[position];
                target.selected = !target.selected;
                updateMenu();
                adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
    }

    // Shows "select none" when every target is selected, otherwise "select all"
    private void updateMenu() {
        // Stops at the first unselected target, so i reaches targets.length only when every target
        // is selected. For example, selected, unselected, selected stops at i = 1, so select all
        // is shown. An empty array gives i = 0 = length, so select none is shown.
        int i = 0;
        while (i < targets.length) {
            if (!targets[i].selected) {
            } else {
                i++;
                continue;
            }
            break;
        }
        if (i == targets.length) {
            selectAllItem.setVisible(false);
            selectNoneItem.setVisible(true);
        } else {
            selectAllItem.setVisible(true);
            selectNoneItem.setVisible(false);
        }

        // Asks the framework to rebuild the options menu so the changed visibility takes effect.
        invalidateOptionsMenu();
    }
}
