package com.pelvorix.android.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.ESFileSharingActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.pcs.PcsLoginDialog;
import com.pelvorix.android.ui.pcs.PcsManager;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.netdisk.GraphServer;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;
import com.pelvorix.fs.impl.pcs.PcsServer;

import app.analysis.CloudAuth;
import app.analysis.NetDiskAuthHelper;
import app.analysis.OneDriveFileSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Cloud drives in the main window: "net://", its New button, OneDrive's sign-in and its files on
 * OneDrive's server (GraphServer on loopback); a file shared from another app as a link of the
 * cloud (pcs) disk (PcsServer on loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class FilesystemsCloudTest {
    private GraphServer server;
    private PcsServer pcs;

    @Before
    public void reset() {
        FsPages.reset();
    }

    @After
    public void signOut() {
        NetDiskAuthHelper.signIn(null);
        AppPreferences.getInstance().putString(OneDriveFileSystem.KEY_SERVER_URL, null);
        if (server != null) {
            server.stop();
        }
        if (pcs != null) {
            pcs.stop();
            AppSettings.getInstance().setPcsToken(null);
        }
    }

    /** Another app shares the file at stream: the share chooser's cloud link, and its sign-in's button. */
    private static ESFileSharingActivity shareToCloud(FileExplorerActivity main, Uri stream) throws InterruptedException {
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, stream)
                .setType("text/plain").setClass(main, ESFileSharingActivity.class);
        ESFileSharingActivity chooser = Robolectric.buildActivity(ESFileSharingActivity.class, share).setup().get();
        TasksFileOpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, l -> true)
                .performItemClick(null, 1, 1);
        TasksFileOpsTest.click(FsPages.awaitDialog(PcsLoginDialog.class), main.getString(R.string.action_login));
        return chooser;
    }

    /** The cloud (pcs) disk's service on loopback, for its user cloud@example.com: its folder. */
    private File startPcs() throws java.io.IOException {
        File disk = Files.createTempDirectory("pcs").toFile();
        pcs = new PcsServer(disk, "cloud@example.com");
        AppPreferences.getInstance().putString(PcsFileSystem.KEY_SERVER_URL, pcs.begin());
        return disk;
    }

    @Test
    public void aWebLinkIsDownloadedToTheCloudDiskAfterItsSignIn() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        File disk = startPcs();
        okhttp3.mockwebserver.MockWebServer web = new okhttp3.mockwebserver.MockWebServer();
        web.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("report body"));
        web.start(java.net.InetAddress.getLoopbackAddress(), 0);
        NetDiskAuthHelper.signIn("cloud@example.com");

        // A browser hands the link on: "Download to cloud", the sign-in's prompt, then the sign-in.
        Robolectric.buildActivity(com.pelvorix.android.pop.app.BrowserDownloaderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(web.url("/files/report.txt").toString()))).setup();
        TasksFileOpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, l -> true)
                .performItemClick(null, 1, 1);
        TasksFileOpsTest.click(ShadowDialog.getLatestDialog(), main.getString(R.string.action_login));
        TasksFileOpsTest.click(FsPages.awaitDialog(PcsLoginDialog.class), main.getString(R.string.action_login));
        File saved = new File(disk, "files/report.txt");
        FsPages.await(() -> "report body".equals(TasksFileOpsTest.readQuietly(saved)));
        web.shutdown();
    }

    @Test
    public void aSharedFileBecomesACloudLinkOnlyWhenSignedIn() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        File disk = startPcs();
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(chat, text);
        File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
        Files.write(report.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));

        // Signed out: the sign-in fails, and the share ends with nothing sent.
        NetDiskAuthHelper.signIn(null);
        ESFileSharingActivity refused = shareToCloud(main, Uri.fromFile(report));
        FsPages.await(refused::isFinishing);
        assertEquals(0, disk.list().length);

        // Signed in: the file goes up to the share folder, and its link to the app picked.
        NetDiskAuthHelper.signIn("cloud@example.com");
        ESFileSharingActivity sharing = shareToCloud(main, Uri.fromFile(report));
        String via = main.getString(R.string.action_share_via);
        FsPages.await(() -> TasksFileOpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.TextView.class, t -> via.contentEquals(t.getText())) != null);
        TasksFileOpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, l -> true)
                .performItemClick(null, 0, 0);
        Intent sent = shadowOf(sharing).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains(AppPreferences.getInstance().getString(PcsFileSystem.KEY_SERVER_URL, null) + "/t/"));
        assertEquals("quarterly numbers", new String(Files.readAllBytes(
                new File(disk, "files/ES云分享/report.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFileSharedAsABarePathGoesUpToTheCloudDisk() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        File disk = startPcs();
        File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
        Files.write(report.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));
        NetDiskAuthHelper.signIn("cloud@example.com");

        // Some apps share a plain path with no "file://" scheme.
        shareToCloud(main, Uri.parse(report.getAbsolutePath()));
        FsPages.await(() -> "quarterly numbers".equals(
                TasksFileOpsTest.readQuietly(new File(disk, "files/ES云分享/report.txt"))));
    }

    @Test
    public void theCloudDiskTypedAsksForItsSignInThenListsItsFolders() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        File disk = startPcs();
        new File(disk, "apps").mkdirs();
        new File(disk, "files").mkdirs();
        NetDiskAuthHelper.signIn("cloud@example.com");

        main.openAddress("pcs://netdisk/");
        PcsLoginDialog login = FsPages.awaitDialog(PcsLoginDialog.class);
        StartPath.waitForList(main);
        assertEquals("[]", StartPath.names(main).toString());
        TasksFileOpsTest.click(login, main.getString(R.string.action_login));
        assertEquals("[apps, files]", FsPages.awaitNames(main, "files").toString());
    }

    @Test
    public void theCloudDiskSignedInIsADriveToCopyToMakeFoldersInAndDeleteFrom() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        File disk = startPcs();
        new File(disk, "files/docs").mkdirs();
        File local = new File(Environment.getExternalStorageDirectory(), "up");
        local.mkdirs();
        Files.write(new File(local, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        NetDiskAuthHelper.signIn("cloud@example.com");

        // New, the cloud disk in the chooser, a Baidu account, its sign-in: the drive is listed.
        newDrive(main, 9);
        TasksFileOpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, l -> true)
                .performItemClick(null, 1, 1);
        TasksFileOpsTest.click(FsPages.awaitDialog(PcsLoginDialog.class), main.getString(R.string.action_login));
        FsPages.await(PcsManager.getInstance()::isLoggedIn);
        main.openPath("net://");
        String drive = main.getString(R.string.pcs_poster_net_disk);
        assertEquals("[" + drive + "]", FsPages.awaitNames(main, drive).toString());
        StartPath.tap(main, drive);
        FsPages.awaitNames(main, "docs");
        String url = main.getCurrentPath();

        copyInto(main, new File(local, "a.txt"), url, "docs");
        FsPages.await(() -> "hello".equals(TasksFileOpsTest.readQuietly(new File(disk, "files/a.txt"))));

        // The clipboard bar's New makes a folder there; a delete takes the file away.
        ((android.view.View) TasksFileOpsTest.find(main.getWindow().getDecorView(), android.widget.TextView.class,
                t -> t.getId() == R.id.button_menu_bottom && main.getString(R.string.action_new).contentEquals(t.getText()))
                .getParent()).performClick();
        android.app.Dialog create = ShadowDialog.getLatestDialog();
        TasksFileOpsTest.findEdit(create.getWindow().getDecorView()).setText("made");
        TasksFileOpsTest.click(create, main.getString(R.string.create_folder));
        assertTrue(new File(disk, "files/made").isDirectory());
        FsPages.awaitNames(main, "a.txt");
        TasksFileOpsTest.select(main, "a.txt");
        TasksFileOpsTest.menu(main, R.id.menu_delete);
        TasksFileOpsTest.click(ShadowDialog.getLatestDialog(), main.getString(R.string.action_delete));
        FsPages.await(() -> !new File(disk, "files/a.txt").exists());
        FsPages.await(() -> !StartPath.names(main).contains("a.txt"));
    }

    /** Copies the file from its folder and pastes it in the drive's folder at url, once that lists shown. */
    private static void copyInto(FileExplorerActivity main, File file, String url, String shown)
            throws InterruptedException {
        TasksFileOpsTest.goTo(main, file.getParentFile());
        TasksFileOpsTest.select(main, file.getName());
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        main.openPath(url);
        FsPages.awaitNames(main, shown);
        TasksFileOpsTest.paste(main);
    }

    /** New on the cloud place: the chooser's drive at position tapped. */
    private static void newDrive(FileExplorerActivity main, int position) {
        main.openPath("net://");
        StartPath.waitForList(main);
        main.getCurrentPage().getAddressBarView().findViewById(R.id.addressbar_analyse).performClick();
        FsPages.idle();
        GridView drives = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            GridView grid = shown.isShowing() ? shown.findViewById(R.id.gridview_window_newnetwork_chose) : null;
            drives = grid != null ? grid : drives;
        }
        drives.performItemClick(null, position, position);
    }

    /** New on the cloud place, OneDrive in the chooser: the drive's sign-in screen, run to its end. */
    private static CreateOAuthNetDisk addOneDrive(FileExplorerActivity main) throws InterruptedException {
        newDrive(main, 1);
        CreateOAuthNetDisk signIn = (CreateOAuthNetDisk) StartPath.next(main);
        FsPages.await(signIn::isFinishing);
        return signIn;
    }

    @Test
    public void signedOutAddsNoDriveSignedInListsUploadsAndDownloads() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        File drive = Files.createTempDirectory("onedrive").toFile();
        Files.write(new File(drive, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        server = new GraphServer(drive, "cloud@example.com");
        AppPreferences.getInstance().putString(OneDriveFileSystem.KEY_SERVER_URL, server.begin());

        NetDiskAuthHelper.signIn(null);
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(addOneDrive(main)).getResultCode());
        main.openPath("net://");
        StartPath.waitForList(main);
        assertFalse(StartPath.names(main).toString().contains("cloud@example.com"));

        NetDiskAuthHelper.signIn("cloud@example.com");
        String account = shadowOf(addOneDrive(main)).getResultIntent().getStringExtra("path");
        String name = PathUtils.getFileName(account);
        assertTrue(name, name.startsWith("cloud@example.com"));

        // The drive is the backup account: its screen shows the quota that the server tells.
        android.view.View size = TasksAutoBackupTest.screen(Robolectric.buildActivity(
                com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity.class).setup().get(),
                R.id.img_backup_layout).findViewById(R.id.net_disk_size);
        FsPages.await(() -> size.getVisibility() == android.view.View.VISIBLE && CloudAuth.getSpaceInfo(account) != null);
        assertEquals(5, CloudAuth.getSpaceInfo(account)[1]);
        main.openPath("net://");
        FsPages.awaitNames(main, name);
        StartPath.tap(main, name);
        FsPages.awaitNames(main, "a.txt");
        String url = main.getCurrentPath();

        // A share link of a.txt, made by the drive, gives the file to anyone.
        String link = CloudAuth.createShareUrl(url.replaceAll("/$", "") + "/a.txt");
        try (java.io.InputStream shared = new java.net.URL(link).openStream()) {
            assertEquals("hello", new String(shared.readAllBytes(), StandardCharsets.UTF_8));
        }
        FsPages.workOnPlace(main, drive, url);

        // From 4 MB on, a file goes up through an upload session.
        File local = new File(Environment.getExternalStorageDirectory(), "big");
        local.mkdirs();
        byte[] data = new byte[5 << 20];
        new java.util.Random(2).nextBytes(data);
        Files.write(new File(local, "big.bin").toPath(), data);
        copyInto(main, new File(local, "big.bin"), url, "a.txt");
        FsPages.await(() -> new File(drive, "big.bin").length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(new File(drive, "big.bin").toPath()));
    }
}
