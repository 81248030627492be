package com.pelvorix.android.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.smb.SmbFileSystemImpl;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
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
        PermissionState.getInstance().setState(-1);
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

        workOnShare(share, SERVER + "share/");
    }

    @Test
    public void smb2ServerListsItsSharesAndTheShareWorks() throws Exception {
        File share = servers.startSamba(tmp.newFolder("samba"), "SMB2_02");
        Files.write(new File(share, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        FileExplorerActivity main = StartPath.startToMain();
        main.openPath(SERVER);
        assertTrue(FsPages.awaitNames(main, "share").contains("share"));
        StartPath.tap(main, "share");
        assertTrue(FsPages.awaitNames(main, "a.txt").contains("a.txt"));

        workOnShare(share, SERVER + "share/");
    }

    /** Upload, download, folder, rename and delete through the file system manager, checked on the server's disk. */
    private void workOnShare(File share, String url) throws Exception {
        FileSystemManager fs = FileSystemManager.getInstance();
        byte[] data = new byte[200_000];
        new java.util.Random(1).nextBytes(data);
        try (OutputStream out = fs.openOutputStream(url + "up.bin", false)) {
            out.write(data);
        }
        assertArrayEquals(data, Files.readAllBytes(new File(share, "up.bin").toPath()));
        try (InputStream in = fs.openInputStream(url + "a.txt")) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(fs.createDirectory(url + "made"));
        assertTrue(new File(share, "made").isDirectory());
        assertTrue(fs.rename(url + "up.bin", url + "made/moved.bin"));
        assertTrue(new File(share, "made/moved.bin").isFile());
        assertFalse(new File(share, "up.bin").exists());
        assertTrue(fs.delete(url + "made/moved.bin"));
        assertFalse(new File(share, "made/moved.bin").exists());
    }
}
