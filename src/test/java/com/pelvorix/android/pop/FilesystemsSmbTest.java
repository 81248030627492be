package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.smb.SmbFileSystemImpl;

import app.analysis.CredentialsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Windows shares in the main window: Samba on loopback, spoken to in SMB1 or SMB2 as it answers. */
@RunWith(RobolectricTestRunner.class)
public class FilesystemsSmbTest {
    private static final String SERVER = "smb://fsuser:secret@127.0.0.1/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("/tmp"));
    private final LoopbackServers servers = new LoopbackServers();

    @Before
    public void freshProbe() {
        FsPages.reset();
        // Each test starts its own server on the same address, so the dialect probe is redone.
        FileSystemManager.getInstance().registerFileSystem("smb", new SmbFileSystemImpl());
    }

    @After
    public void stopServers() throws InterruptedException {
        servers.stop();
    }

    @Test
    public void smb1ShareListsCopiesRenamesAndDeletes() throws Exception {
        File share = servers.startSamba(tmp.newFolder("samba"), "NT1");
        Files.write(new File(share, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(share, "sub").mkdir();

        FileExplorerActivity main = StartPath.startToMain();
        main.openPath(SERVER + "share/");
        assertEquals(java.util.Arrays.asList("sub", "a.txt"), FsPages.awaitNames(main, "a.txt"));

        FsPages.workOnPlace(main, share, SERVER + "share/");
    }

    @Test
    public void smb2ServerAddedOnTheLanPlaceListsItsSharesAndTheShareWorks() throws Exception {
        File share = servers.startSamba(tmp.newFolder("samba"), "SMB2_02");
        Files.write(new File(share, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        FileExplorerActivity main = StartPath.startToMain();
        android.app.Dialog add = UiNetworkTest.newServer(main, "smb://", 4);
        ((EditText) add.findViewById(R.id.location)).setText("127.0.0.1");
        ((EditText) add.findViewById(R.id.label_username)).setText("fsuser");
        ((EditText) add.findViewById(R.id.password)).setText("secret");
        TasksFileOpsTest.click(add, main.getString(R.string.confirm_ok));
        // Checked the way the share is then reached (SMB2), saved, and listed on smb://.
        assertEquals(java.util.Collections.singletonList("127.0.0.1"), FsPages.awaitNames(main, "127.0.0.1"));
        StartPath.tap(main, "127.0.0.1");
        assertTrue(FsPages.awaitNames(main, "share").contains("share"));
        StartPath.tap(main, "share");
        assertTrue(FsPages.awaitNames(main, "a.txt").contains("a.txt"));

        FsPages.workOnPlace(main, share, SERVER + "share/");
    }

    /** Forty shares with comments make a share list longer than one reply fragment of 4280 bytes. */
    @Test
    public void anSmb2ServerWithManySharesListsEveryOne() throws Exception {
        String[] more = new String[40];
        for (int i = 0; i < more.length; i++) {
            more[i] = "[docs" + i + "]\npath = /tmp\ncomment = the documents of the office, kept for ten years\n";
        }
        servers.startSamba(tmp.newFolder("samba"), "SMB2_02", more);
        FileExplorerActivity main = StartPath.startToMain();
        main.openPath(SERVER);
        FsPages.awaitNames(main, "docs0");
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.grid_view);
        assertEquals(41, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefusedLoginAsksForOneAndOpensTheShareWithIt() throws Exception {
        File share = servers.startSamba(tmp.newFolder("samba"), "SMB2_02");
        Files.write(new File(share, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        FileExplorerActivity main = StartPath.startToMain();
        main.openPath("smb://fsuser:wrong@127.0.0.1/share/");
        CredentialsDialog login = FsPages.awaitDialog(CredentialsDialog.class);
        ((EditText) login.findViewById(R.id.username)).setText("fsuser");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        ((CheckBox) login.findViewById(R.id.save_changed)).setChecked(true);
        login.getConfirmButton().performClick();

        assertTrue(FsPages.awaitNames(main, "a.txt").contains("a.txt"));
        assertEquals(SERVER + "share/", main.getCurrentPath());
        // The login the user chose to keep is saved for the server.
        assertNotNull(AppSettings.getInstance().getPathMapping(SERVER));
    }
}
