package com.pelvorix.android.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.GridView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.netdisk.GraphServer;

import app.analysis.NetDiskAuthHelper;
import app.analysis.OneDriveFileSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Cloud drives in the main window: "net://", its New button, OneDrive's sign-in and its files on
 * OneDrive's server (GraphServer on loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class FilesystemsCloudTest {
    private GraphServer server;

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
    }

    /** New on the cloud place, OneDrive in the chooser: the drive's sign-in screen, run to its end. */
    private static CreateOAuthNetDisk addOneDrive(FileExplorerActivity main) throws InterruptedException {
        main.openPath("net://");
        StartPath.waitForList(main);
        main.getCurrentPage().getAddressBarView().findViewById(R.id.addressbar_analyse).performClick();
        FsPages.idle();
        GridView drives = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            GridView grid = shown.isShowing() ? shown.findViewById(R.id.gridview_window_newnetwork_chose) : null;
            drives = grid != null ? grid : drives;
        }
        drives.performItemClick(null, 1, 1);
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
        main.openPath("net://");
        FsPages.awaitNames(main, name);
        StartPath.tap(main, name);
        FsPages.awaitNames(main, "a.txt");
        String url = main.getCurrentPath();
        FsPages.workOnPlace(main, drive, url);

        // From 4 MB on, a file goes up through an upload session.
        File local = new File(Environment.getExternalStorageDirectory(), "big");
        local.mkdirs();
        byte[] data = new byte[5 << 20];
        new java.util.Random(2).nextBytes(data);
        Files.write(new File(local, "big.bin").toPath(), data);
        TasksFileOpsTest.goTo(main, local);
        TasksFileOpsTest.select(main, "big.bin");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        main.openPath(url);
        FsPages.awaitNames(main, "a.txt");
        TasksFileOpsTest.paste(main);
        FsPages.await(() -> new File(drive, "big.bin").length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(new File(drive, "big.bin").toPath()));
    }
}
