package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvorix.android.ftp.FtpServer;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.ClipboardPanel;
import com.zenberix.runtime.PermissionState;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** FTP: the main window on an FTP server and on a remote device's helper app, and the phone's own FTP server. */
@RunWith(RobolectricTestRunner.class)
public class FilesystemsFtpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final LoopbackServers servers = new LoopbackServers();

    @Before
    public void reset() throws Exception {
        PermissionState.getInstance().setState(-1);
        // An earlier test's server may keep transfer counts that hold its stopped monitor.
        java.lang.reflect.Field server = FtpServer.class.getDeclaredField("instance");
        server.setAccessible(true);
        server.set(null, null);
        ClipboardPanel.release();
        ClipboardPanel.clearAll();
    }

    @After
    public void stop() throws InterruptedException {
        servers.stop();
        FtpServer.stopServer();
    }

    @Test
    public void ftpServerListsCopiesRenamesAndDeletes() throws Exception {
        File dir = tmp.newFolder("ftp");
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        int port = servers.startFtp(dir);

        FileExplorerActivity main = StartPath.startToMain();
        String url = "ftp://ftpuser:secret@127.0.0.1:" + port + "/";
        main.openPath(url);
        assertEquals(java.util.Collections.singletonList("a.txt"), FsPages.awaitNames(main, "a.txt"));
        FsPages.workOnPlace(main, dir, url);
    }

    /** A remote device's helper app serves its files over FTP; pyftpdlib plays that app here. */
    @Test
    public void adbDeviceListsCopiesRenamesAndDeletes() throws Exception {
        File dir = tmp.newFolder("device");
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(dir, "DCIM").mkdir();
        int port = servers.startFtp(dir);

        FileExplorerActivity main = StartPath.startToMain();
        String url = "adb://ftpuser:secret@127.0.0.1:" + port + "/";
        main.openPath(url);
        assertEquals(java.util.Arrays.asList("DCIM", "a.txt"), FsPages.awaitNames(main, "a.txt"));
        FsPages.workOnPlace(main, dir, url);
    }

    @Test
    public void phoneServerServesAnonymousAndUserLogins() throws Exception {
        File root = tmp.newFolder("served");
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        StartPath.startToMain();
        int port = LoopbackServers.freePort();
        FtpServer server = FtpServer.initialize(null, null, port, root.getPath());
        AtomicLong moved = new AtomicLong();
        server.progressListener = new FtpServer.ProgressListener() {
            @Override
            public void onBytesChanged(long newReads, long newWires) {
                moved.addAndGet(newReads + newWires);
            }

            @Override
            public void onCountChanged(int filesTx, int filesRx) {
            }
        };
        assertEquals(0, server.startServer(RuntimeEnvironment.getApplication()));
        LoopbackServers.awaitPort(port);

        FTPClient client = login(port, "anonymous", "me@");
        List<String> names = new ArrayList<>();
        for (FTPFile f : client.listFiles()) {
            names.add(f.getName());
        }
        assertEquals(java.util.Collections.singletonList("a.txt"), names);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("a.txt", got));
        assertEquals("hello", got.toString("UTF-8"));
        byte[] data = new byte[300_000];
        new java.util.Random(2).nextBytes(data);
        assertTrue(client.storeFile("up.bin", new ByteArrayInputStream(data)));
        org.junit.Assert.assertArrayEquals(data, Files.readAllBytes(new File(root, "up.bin").toPath()));
        client.disconnect();
        FsPages.await(() -> moved.get() >= data.length);

        // With a user set, only that user gets in.
        FtpServer.initialize("phone", "pw", port, root.getPath());
        FTPClient refused = new FTPClient();
        refused.connect("127.0.0.1", port);
        assertFalse(refused.login("phone", "wrong"));
        assertFalse(refused.login("anonymous", "me@"));
        refused.disconnect();
        client = login(port, "phone", "pw");
        assertTrue(client.changeWorkingDirectory("/"));
        assertFalse("the root is the top", client.changeWorkingDirectory("..") && !"/".equals(client.printWorkingDirectory()));
        client.disconnect();
    }

    private static FTPClient login(int port, String user, String password) throws Exception {
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        assertTrue(client.login(user, password));
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        return client;
    }
}
