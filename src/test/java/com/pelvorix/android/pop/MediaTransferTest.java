package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Menu;
import android.widget.ListView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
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

import app.analysis.FileShareServer;

/** Sending files to another phone on the LAN; both phones are this app, on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MediaTransferTest {

    @After
    public void stopServer() {
        FileShareServer.stop();
    }

    /** This phone's Wi-Fi address is 127.0.0.2, so the LAN scan probes 127.0.0.x, where the server answers. */
    private static void joinLoopbackNetwork(Context context) throws Exception {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static <T extends Dialog> T awaitDialog(String className) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            StartPath.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getClass().getName().endsWith(className)) {
                @SuppressWarnings("unchecked") T shown = (T) dialog;
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + className + " is shown");
    }

    private File report;
    private String root;
    private ActivityController<LocalFileSharingActivity> sharing;

    /** From the main window, another app shares outbox/report.txt; the user sends it to a device found on the LAN. */
    private BaseDialog shareToFirstDevice() throws Exception {
        FsPages.reset();
        FileShareServer.serverPort = LoopbackServers.freePort();
        FileExplorerActivity main = StartPath.startToMain();
        joinLoopbackNetwork(main);
        root = PathUtils.getPrimaryStoragePath();
        ShadowStatFs.registerStats(root, 100_000, 100_000, 100_000);
        File outbox = new File(root, "outbox");
        outbox.mkdirs();
        report = new File(outbox, "report.txt");
        Files.write(report.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));
        new File(root, "report.txt").delete();

        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report))
                .setType("text/plain").setClass(main, LocalFileSharingActivity.class);
        sharing = Robolectric.buildActivity(LocalFileSharingActivity.class, share).setup();
        ListView devices = sharing.get().findViewById(R.id.list_devices);
        FsPages.await(() -> devices.getAdapter().getCount() > 0);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        shadowOf(sharing.get()).clickMenuItem(Menu.FIRST + 3);
        assertTrue(sharing.get().isFinishing());

        // The other phone (this app's server) asks its user.
        return awaitDialog("FileConfirmDialog");
    }

    @Test
    public void aSharedFileGoesToADeviceFoundOnTheLanAndLandsInTheFolderItsUserPicks() throws Exception {
        shareToFirstDevice().getConfirmButton().performClick();
        DirChooserDialog folders = awaitDialog("FolderPickerDialog");
        assertEquals(root, folders.getCurrentPath());
        folders.getConfirmButton().performClick();

        File received = new File(root, "report.txt");
        FsPages.await(() -> received.exists() && received.length() == report.length());
        assertEquals("quarterly numbers", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        sharing.pause().stop().destroy();
    }

    @Test
    public void aShareTheOtherUserRefusesFailsOnTheSenderAndWritesNothing() throws Exception {
        shareToFirstDevice().dismiss();

        // The sender's progress dialog tells that the transfer failed.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.task_failed_message);
        FsPages.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TaskProgressDialog
                && d.isShowing() && String.valueOf(((TaskProgressDialog) d).getTitle()).contains(failed)));
        assertFalse(new File(root, "report.txt").exists());
        sharing.pause().stop().destroy();
    }
}
