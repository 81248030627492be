package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.view.Menu;
import android.widget.ListView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.ESFileSharingActivity;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSendActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.widget.DirChooserDialog;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.analysis.FileShareServer;
import app.analysis.TransferManager;
import app.analysis.TransferRecord;

/** Sending files to another phone on the LAN; both phones are this app, on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MediaTransferTest {

    @After
    public void stopServer() {
        // The server is static, so it must be stopped here before the next test starts one on a
        // new port.
        FileShareServer.stop();
    }

    /** This phone's Wi-Fi address is 127.0.0.2, so the LAN scan probes 127.0.0.x, where the server answers. */
    private static void joinLoopbackNetwork(Context context) throws Exception {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Polls for up to 120 s. Each round it idles the main looper and checks the latest dialog's
     * class name by suffix. The cast to T is unchecked, so a caller asking for the wrong type
     * fails at its own assignment.
     */
    private static <T extends Dialog> T awaitDialog(String className) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            StartPath.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing skips an earlier dialog of the same class that was already dismissed.
            if (dialog != null && dialog.isShowing() && dialog.getClass().getName().endsWith(className)) {
                @SuppressWarnings("unchecked") T shown = (T) dialog;
                return shown;
            }
            // The pause gives the server and transfer threads time to move between polls.
            Thread.sleep(50);
        }
        throw new AssertionError("no " + className + " is shown");
    }

    /**
     * The sent file. Its length is compared with the received copy.
     */
    private File report;
    /**
     * Primary storage path. Received files land here or under Received.
     */
    private String root;
    /**
     * The LAN sharing screen. Each test destroys it itself once done.
     */
    private ActivityController<LocalFileSharingActivity> sharing;

    /** From the main window, another app shares outbox/report.txt; the user sends it to a device found on the LAN. */
    private BaseDialog shareToFirstDevice() throws Exception {
        FsPages.reset();
        // Every test takes a new free port, so a socket still closing from the previous test
        // cannot block the server.
        FileShareServer.serverPort = LoopbackServers.freePort();
        FileExplorerActivity main = StartPath.startToMain();
        joinLoopbackNetwork(main);
        root = PathUtils.getPrimaryStoragePath();
        // Registers 100,000 total, free and available blocks for root, so the receiving side has
        // room.
        ShadowStatFs.registerStats(root, 100_000, 100_000, 100_000);
        File outbox = new File(root, "outbox");
        outbox.mkdirs();
        report = new File(outbox, "report.txt");
        Files.write(report.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));
        // report.txt at root is where the receiver saves it. A copy left by an earlier test would
        // satisfy the existence checks at once.
        new File(root, "report.txt").delete();

        // The system offers the app's share targets for the intent; the chooser offers the LAN and
        // a cloud link, and the user takes the LAN.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report))
                .setType("text/plain").setPackage(main.getPackageName());
        List<String> targets = new ArrayList<>();
        for (ResolveInfo target : main.getPackageManager().queryIntentActivities(share, 0)) {
            targets.add(target.activityInfo.name);
        }
        // The app's share target is the chooser, and the LAN screen is not listed, so a share can
        // reach the LAN screen only through the chooser.
        assertTrue(targets.contains(ESFileSharingActivity.class.getName()));
        assertFalse(targets.contains(LocalFileSharingActivity.class.getName()));
        ActivityController<ESFileSharingActivity> chooser = Robolectric.buildActivity(ESFileSharingActivity.class,
                new Intent(share).setClass(main, ESFileSharingActivity.class)).setup();
        // Clicks row 0 of the first ListView in the chooser's dialog, which is the LAN entry.
        TasksFileOpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, l -> true)
                .performItemClick(null, 0, 0);
        assertTrue(chooser.get().isFinishing());
        // Robolectric only records started activities, so the LAN screen is built from the
        // recorded intent.
        Intent local = shadowOf(chooser.get()).getNextStartedActivity();
        assertEquals(LocalFileSharingActivity.class.getName(), local.getComponent().getClassName());
        sharing = Robolectric.buildActivity(LocalFileSharingActivity.class, local).setup();
        ListView devices = sharing.get().findViewById(R.id.list_devices);
        // The device list fills from a background LAN scan, so the first row is clicked only once
        // it exists.
        FsPages.await(() -> devices.getAdapter().getCount() > 0);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // The menu item with id Menu.FIRST + 3 sends to the selected device. The screen then
        // finishes, as the next line checks.
        shadowOf(sharing.get()).clickMenuItem(Menu.FIRST + 3);
        assertTrue(sharing.get().isFinishing());

        // The other phone (this app's server) asks its user.
        return awaitDialog("FileConfirmDialog");
    }

    @Test
    public void aSharedFileGoesToADeviceFoundOnTheLanAndLandsInTheFolderItsUserPicks() throws Exception {
        BaseDialog ask = shareToFirstDevice();
        // The sender's address starts the question.
        assertTrue(TasksFileOpsTest.find(ask.getWindow().getDecorView(), TextView.class,
                t -> t.getText().toString().startsWith("127.0.0.1 wants to send")) != null);
        ask.getConfirmButton().performClick();
        DirChooserDialog folders = awaitDialog("FolderPickerDialog");
        // The folder picker starts at the storage root, so confirming it saves the file as
        // root/report.txt.
        assertEquals(root, folders.getCurrentPath());
        folders.getConfirmButton().performClick();

        File received = new File(root, "report.txt");
        // The write runs off the main thread. Waiting for equal lengths, not just existence,
        // avoids reading a partial file.
        FsPages.await(() -> received.exists() && received.length() == report.length());
        assertEquals("quarterly numbers", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        sharing.pause().stop().destroy();
    }

    @Test
    public void aShareTheOtherUserRefusesFailsOnTheSenderAndWritesNothing() throws Exception {
        // Dismissing the confirm dialog without pressing confirm is the refusal.
        shareToFirstDevice().dismiss();

        // The sender's progress dialog tells that the transfer failed.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.task_failed_message);
        // Searches every shown dialog, not only the latest, for a TaskProgressDialog that is still
        // showing and whose title holds the failure text.
        FsPages.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TaskProgressDialog
                && d.isShowing() && String.valueOf(((TaskProgressDialog) d).getTitle()).contains(failed)));
        assertFalse(new File(root, "report.txt").exists());
        sharing.pause().stop().destroy();
    }

    /** A song's long-press "Play to" asks a phone on the LAN to play it; its user accepts and its player streams it from here. */
    @Test
    public void aSongPlayedToAPhoneOnTheLanIsStreamedToItsPlayer() throws Exception {
        FsPages.reset();
        FileShareServer.serverPort = LoopbackServers.freePort();
        FileExplorerActivity main = StartPath.startToMain();
        joinLoopbackNetwork(main);
        File music = new File(PathUtils.getPrimaryStoragePath(), "Music");
        music.mkdirs();
        Files.write(new File(music, "song.mp3").toPath(), "ID3 song bytes".getBytes(StandardCharsets.UTF_8));
        TasksFileOpsTest.goTo(main, music);
        TasksFileOpsTest.select(main, "song.mp3");
        TasksFileOpsTest.menu(main, R.id.menu_play_to);
        Intent local = shadowOf(main).getNextStartedActivity();
        // The "play" extra set to true sets this launch apart from a plain send of the file.
        assertTrue(local.getBooleanExtra("play", false));
        sharing = Robolectric.buildActivity(LocalFileSharingActivity.class, local).setup();
        ListView devices = sharing.get().findViewById(R.id.list_devices);
        FsPages.await(() -> devices.getAdapter().getCount() > 0);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        shadowOf(sharing.get()).clickMenuItem(Menu.FIRST + 3);

        BaseDialog ask = awaitDialog("FileConfirmDialog");
        ask.getConfirmButton().performClick();
        // The player's view intent is started from the application context, so it is read from the
        // application's shadow.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Opens the intent's data address from the test itself. The body must equal the song
        // bytes, showing that this side serves the file over HTTP.
        try (java.io.InputStream in = new java.net.URL(play.getDataString()).openStream()) {
            assertEquals("ID3 song bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        sharing.pause().stop().destroy();
    }

    /** The first row of list whose text holds name, or null. */
    private static View row(android.view.ViewGroup list, String name) {
        // Only child views that are laid out are scanned, so a row scrolled off screen is missed.
        // Callers wait for the row to appear.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AnalysisPageTest.texts(list.getChildAt(i), new ArrayList<>()).stream().anyMatch(t -> t.contains(name))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * From the program's start, this phone joins the loopback Wi-Fi as "me", receives into
     * Received and has the given free blocks of storage.
     */
    private FileExplorerActivity meOnTheLoopbackWifi(int freeBlocks) throws Exception {
        FileShareServer.serverPort = LoopbackServers.freePort();
        FileExplorerActivity main = StartPath.startToMain();
        joinLoopbackNetwork(main);
        AppSettings settings = AppSettings.getInstance();
        // Both phones share these settings, so the peer is listed as "me" and both transfer
        // records carry "me".
        settings.setTransferUserName("me");
        settings.setUseCurrentWifi(true);
        root = PathUtils.getPrimaryStoragePath();
        settings.setReceivePath(new File(root, "Received").getPath());
        // Total blocks stay at 100,000, while free and available blocks both equal freeBlocks.
        ShadowStatFs.registerStats(root, 100_000, freeBlocks, freeBlocks);
        return main;
    }

    /** On the send page the user picks outbox/name and taps Send; the send screen that opens. */
    private static ActivityController<FileTransferSendActivity> pickAndSend(FileExplorerActivity main, View page,
            String name) throws Exception {
        // The send button starts the file picker, which is built here from the recorded intent.
        page.findViewById(R.id.btn_send).performClick();
        ActivityController<TransferFileSelectActivity> picking = Robolectric.buildActivity(
                TransferFileSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView files = picking.get().currentFragment.getView().findViewById(R.id.transfer_select_recycler_view);
        // The picker loads folders asynchronously: wait for outbox, open it, then wait for the
        // file's row before ticking its checkbox.
        FsPages.await(() -> row(files, "outbox") != null);
        row(files, "outbox").findViewById(R.id.item_file_layout).performClick();
        FsPages.await(() -> row(files, name) != null);
        row(files, name).findViewById(R.id.item_file_checkbox).performClick();
        TextView send = picking.get().findViewById(R.id.confirm_btn);
        // A label of Send followed by "(1)" confirms that exactly one file is selected before
        // sending.
        assertEquals(main.getString(R.string.action_send) + " (1)", send.getText().toString());
        send.performClick();
        ActivityController<FileTransferSendActivity> sending = Robolectric.buildActivity(
                FileTransferSendActivity.class, shadowOf(picking.get()).getNextStartedActivity()).setup();
        // The picker is destroyed only after the send screen is set up from the intent it started.
        picking.pause().stop().destroy();
        return sending;
    }

    /** The position of the receiving phone, "me (127.0.0.1)", in the send screen's list once the LAN scan lists it. */
    private static int listedPeer(ListView devices) throws InterruptedException {
        // A one-element array lets the lambda store the position. If several rows match, the last
        // one wins.
        int[] at = {-1};
        // The label joins the user name set in meOnTheLoopbackWifi with the address the scan
        // found.
        FsPages.await(() -> { for (int i = 0; i < devices.getCount(); i++) { if ("me (127.0.0.1)".equals(devices.getItemAtPosition(i))) at[0] = i; } return at[0] >= 0; });
        return at[0];
    }

    /**
     * The other phone opens its receive screen; on the send page the user picks outbox/name and
     * taps that phone once listed, while its receive screen is in front.
     */
    private static ActivityController<FileTransferReceiveActivity> sendToAPhoneOnItsReceiveScreen(
            FileExplorerActivity main, View page, String name) throws Exception {
        // The receive screen is opened first, so the phone is waiting before the sender lists it.
        page.findViewById(R.id.btn_receive).performClick();
        ActivityController<FileTransferReceiveActivity> receiving = Robolectric.buildActivity(
                FileTransferReceiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ActivityController<FileTransferSendActivity> sending = pickAndSend(main, page, name);
        ListView devices = sending.get().findViewById(R.id.list_devices);
        int at = listedPeer(devices);
        // Both phones share one activity stack: the receiving phone's screen comes back in front.
        receiving.pause().resume();
        // Clicks by position with a null view, since the row may not be laid out.
        devices.performItemClick(null, at, at);
        sending.pause().stop().destroy();
        return receiving;
    }

    /**
     * Each transfer is a group of the day: the user scrolls down the send page's history until it
     * shows two of today's groups of one file, the one sent and the one received, and name.
     */
    private static void awaitSentAndReceivedInTheHistory(View page, String name) throws InterruptedException {
        // The group label holds today's date and the count 1, for example "Transfers on " + date +
        // "(1)" for a one-file transfer.
        String group = "Transfers on " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "(1)";
        RecyclerView history = page.findViewById(R.id.file_transfer_recyclerview);
        List<String> shown = new ArrayList<>();
        FsPages.await(() -> {
            // Each poll scrolls to the last item so later rows are bound, then gathers the texts
            // afresh.
            history.scrollToPosition(history.getAdapter().getItemCount() - 1);
            shown.clear();
            AnalysisPageTest.texts(history, shown);
            // Exactly two groups are needed, the sent one and the received one, plus a row naming
            // the file.
            return shown.stream().filter(group::equals).count() == 2 && shown.contains(name);
        });
    }

    @Test
    public void aTransferRefusedForLackOfSpaceLeavesThePhoneReceivingTheNextOne() throws Exception {
        FsPages.reset();
        // The receiving phone has one 4 kB block free: a 10 kB file does not fit, a short note does.
        FileExplorerActivity main = meOnTheLoopbackWifi(1);
        File inbox = new File(root, "Received");
        File outbox = new File(root, "outbox");
        outbox.mkdirs();
        // 10,000 bytes need more than the single free block, so the receiver refuses.
        Files.write(new File(outbox, "big.bin").toPath(), new byte[10_000]);
        // "see you" is 7 UTF-8 bytes. That is the length awaited below.
        Files.write(new File(outbox, "note.txt").toPath(), "see you".getBytes(StandardCharsets.UTF_8));
        main.openPath("filesend://");
        View page = main.getCurrentPage().getContentView();
        FsPages.idle();

        // The receiving phone refuses the big file and closes its receive screen.
        ActivityController<FileTransferReceiveActivity> receiving = sendToAPhoneOnItsReceiveScreen(main, page, "big.bin");
        // After refusing, the receive screen finishes by itself. The test waits for that before
        // destroying it.
        FsPages.await(() -> receiving.get().isFinishing());
        receiving.pause().stop().destroy();
        // A refused transfer leaves no file, not even a partial one, in the inbox.
        assertFalse(new File(inbox, "big.bin").exists());

        // Its user opens the receive screen again; the note is taken and lands in the inbox.
        ActivityController<FileTransferReceiveActivity> again = sendToAPhoneOnItsReceiveScreen(main, page, "note.txt");
        File got = new File(inbox, "note.txt");
        FsPages.await(() -> got.exists() && got.length() == 7);
        assertEquals("see you", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
        // Both sides list the note when they are done; the test ends after that, so that no later
        // reload of the history reaches the next test.
        awaitSentAndReceivedInTheHistory(page, "note.txt");
        again.pause().stop().destroy();
    }

    /**
     * Both phones are this app: from the main window's send page, one waits to receive, the other
     * picks outbox/report.txt and sends it to the phone at 127.0.0.1, whose user accepts it.
     */
    @Test
    public void filesPickedOnTheSendPageReachTheReceivingPhoneAndBothHistoriesListThem() throws Exception {
        FsPages.reset();
        // Clears the records from earlier tests, so the wait below counts only this transfer's two
        // records.
        TransferManager.getInstance().release();
        FileExplorerActivity main = meOnTheLoopbackWifi(100_000);
        File inbox = new File(root, "Received");
        File outbox = new File(root, "outbox");
        outbox.mkdirs();
        report = new File(outbox, "report.txt");
        Files.write(report.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));

        main.openPath("filesend://");
        View page = main.getCurrentPage().getContentView();
        FsPages.idle();
        page.findViewById(R.id.btn_receive).performClick();
        ActivityController<FileTransferReceiveActivity> receiving = Robolectric.buildActivity(
                FileTransferReceiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        ActivityController<FileTransferSendActivity> sending = pickAndSend(main, page, "report.txt");

        // The LAN scan lists the receiving phone; the user taps it.
        ListView devices = sending.get().findViewById(R.id.list_devices);
        int at = listedPeer(devices);
        devices.performItemClick(null, at, at);
        // With the receive screen open, the receiving phone asks through its receive dialog.
        BaseDialog confirm = awaitDialog("FileReceiveDialog");
        confirm.getConfirmButton().performClick();

        File got = new File(inbox, "report.txt");
        FsPages.await(() -> got.exists() && got.length() == report.length());
        assertEquals("quarterly numbers", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));

        // The send page lists the file twice: sent from the outbox, received into the inbox.
        List<TransferRecord> records = new ArrayList<>();
        FsPages.await(() -> {
            records.clear();
            // Records are grouped in a map, and every group's list is flattened into one list.
            TransferManager.getInstance().getRecords().values().forEach(records::addAll);
            return records.size() == 2;
        });
        // Flag 0 pairs with the outbox path (the sent record), and flag 1 with the inbox path (the
        // received one).
        assertTrue(records.stream().anyMatch(r -> r.transferFlag == 0 && r.filePath.equals(report.getPath()) && "me".equals(r.transferUserName)));
        assertTrue(records.stream().anyMatch(r -> r.transferFlag == 1 && r.filePath.equals(got.getPath()) && "me".equals(r.transferUserName)));
        awaitSentAndReceivedInTheHistory(page, "report.txt");
        sending.pause().stop().destroy();
        receiving.pause().stop().destroy();
    }
}
