package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.GridView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.fs.impl.netdisk.LocalNetDiskFileSystem;

import app.analysis.NetDiskAuthHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Cloud drives in the main window: "net://", its New button, the drive's sign-in and its files. */
@RunWith(RobolectricTestRunner.class)
public class FilesystemsCloudTest {

    @Before
    public void reset() {
        FsPages.reset();
    }

    @After
    public void signOut() {
        NetDiskAuthHelper.signIn(null);
    }

    /** New on the cloud place, OneDrive in the chooser: the drive's sign-in screen, run to its end. */
    private static CreateOAuthNetDisk addOneDrive(FileExplorerActivity main) {
        main.openPath("net://");
        StartPath.waitForList(main);
        main.findViewById(R.id.addressbar_analyse).performClick();
        FsPages.idle();
        GridView drives = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            GridView grid = shown.isShowing() ? shown.findViewById(R.id.gridview_window_newnetwork_chose) : null;
            drives = grid != null ? grid : drives;
        }
        drives.performItemClick(null, 1, 1);
        CreateOAuthNetDisk signIn = (CreateOAuthNetDisk) StartPath.next(main);
        assertTrue(signIn.isFinishing());
        return signIn;
    }

    @Test
    public void signedOutAddsNoDriveSignedInListsUploadsAndDownloads() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        NetDiskAuthHelper.signIn(null);
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(addOneDrive(main)).getResultCode());
        main.openPath("net://");
        StartPath.waitForList(main);
        assertFalse(StartPath.names(main).contains("cloud@example.com"));

        NetDiskAuthHelper.signIn("cloud@example.com");
        addOneDrive(main);
        File drive = LocalNetDiskFileSystem.toLocalFile("net://onedrive/cloud@example.com/");
        Files.write(new File(drive, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        main.openPath("net://");
        FsPages.awaitNames(main, "cloud@example.com");
        StartPath.tap(main, "cloud@example.com");
        FsPages.awaitNames(main, "a.txt");
        FsPages.workOnPlace(main, drive, main.getCurrentPath());
    }
}
