package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.EditText;

import com.file.android.filemanaget.R;
import com.pelvorix.android.ftp.FtpServer;
import com.pelvorix.android.pop.app.AdbDeviceScanner;
import com.pelvorix.android.pop.app.ZeroconfDeviceManager;
import com.pelvorix.android.pop.zeroconf.ZeroconfService;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.ClipboardPanel;
import com.zenberix.runtime.PermissionState;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        // An earlier test's server, network watch and device scan belong to its own app.
        for (Class<?> type : new Class<?>[]{FtpServer.class, ZeroconfDeviceManager.class, AdbDeviceScanner.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
        android.app.Dialog add = UiNetworkTest.newServer(main, "ftp://", 0);
        ((EditText) add.findViewById(R.id.server_host)).setText("127.0.0.1");
        ((EditText) add.findViewById(R.id.server_port)).setText(String.valueOf(port));
        ((EditText) add.findViewById(R.id.label_username)).setText("ftpuser");
        ((EditText) add.findViewById(R.id.password)).setText("secret");
        TasksFileOpsTest.click(add, main.getString(R.string.confirm_ok));
        // ftp:// lists the saved server; a tap lists its files.
        StartPath.tap(main, FsPages.awaitNames(main, "127.0.0.1:" + port).get(0));
        assertEquals(java.util.Collections.singletonList("a.txt"), FsPages.awaitNames(main, "a.txt"));
        FsPages.workOnPlace(main, dir, "ftp://ftpuser:secret@127.0.0.1:" + port + "/");

        // The server closes the idle connections (here it restarts); the next listing connects anew.
        servers.stop();
        LoopbackServers.awaitPortFree(port);
        Files.write(new File(dir, "b.txt").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        servers.startFtp(dir, port);
        main.refreshCurrentView();
        FsPages.awaitNames(main, "b.txt");
    }

    /** A remote device's helper app serves its files over FTP; pyftpdlib plays that app here. */
    @Test
    public void adbDeviceListsCopiesRenamesAndDeletes() throws Exception {
        File dir = tmp.newFolder("device");
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(dir, "DCIM").mkdir();
        int port = servers.startFtp(dir);

        FileExplorerActivity main = StartPath.startToMain();
        // Opening adb:// starts the scan: a device found on the LAN that answers on the ADB port is listed.
        try (ServerSocket adbPort = new ServerSocket(5555, 1, InetAddress.getByName("127.0.0.2"))) {
            main.openPath("adb://");
            ZeroconfService found = new ZeroconfService();
            found.name = "Tablet-ESDevice";
            found.address = (Inet4Address) InetAddress.getByName("127.0.0.2");
            ZeroconfDeviceManager.getInstance().onServiceAdded(found);
            FsPages.await(() -> AppSettings.getInstance().getServerOrder("adb://127.0.0.2/") >= 0);
        }
        main.refreshCurrentView();
        FsPages.awaitNames(main, "Tablet");
        String url = "adb://ftpuser:secret@127.0.0.1:" + port + "/";
        main.openPath(url);
        assertEquals(java.util.Arrays.asList("DCIM", "a.txt"), FsPages.awaitNames(main, "a.txt"));
        FsPages.workOnPlace(main, dir, url);
    }

    @Test
    public void phoneServerStartsFromTheMenuOnWifiCountsEachTransferOnceAndStops() throws Exception {
        // On Wi-Fi at 127.0.0.1 from the start, so the app watches the network.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(network).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        int port = LoopbackServers.freePort();
        AppSettings.getInstance().putInt("ftp_server_port", port);
        File root = Environment.getExternalStorageDirectory();
        Files.write(new File(root, "a.bin").toPath(), "sixteen bytes!!!".getBytes(StandardCharsets.UTF_8));

        FileExplorerActivity main = StartPath.startToMain();
        TasksFileOpsTest.menu(main, R.id.menu_ftp_server);
        FtpServer server = FtpServer.getCurrent();
        assertEquals("ftp://" + server.getAddress().getHostAddress() + ":" + port + "/", ShadowToast.getTextOfLatestToast());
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
        LoopbackServers.awaitPort(port);

        // The storage root, served to anyone; an upload, and a download while the upload's count
        // is still due, are each counted once.
        FTPClient client = login(port, "anonymous", "me@");
        java.io.OutputStream up = client.storeFileStream("up.bin");
        Thread.sleep(200);
        up.write("twenty bytes, stored".getBytes(StandardCharsets.UTF_8));
        up.close();
        assertTrue(client.completePendingCommand());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("a.bin", got));
        assertEquals("sixteen bytes!!!", got.toString("UTF-8"));
        assertEquals("twenty bytes, stored", new String(Files.readAllBytes(new File(root, "up.bin").toPath()), StandardCharsets.UTF_8));
        client.disconnect();
        Thread.sleep(2500); // the monitors' last ticks
        assertEquals(36, moved.get());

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

        // Off the network the server closes; back on Wi-Fi it serves again.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        FsPages.await(() -> !server.isRunning());
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        FsPages.await(server::isRunning);
        login(port, "phone", "pw").disconnect();

        // Tapped again, it stops; off Wi-Fi it tells there is no connection.
        TasksFileOpsTest.menu(main, R.id.menu_ftp_server);
        LoopbackServers.awaitPortFree(port);
        shadowOf(network).setActiveNetworkInfo(null);
        TasksFileOpsTest.menu(main, R.id.menu_ftp_server);
        assertEquals(main.getString(R.string.ftp_server_no_connection), ShadowToast.getTextOfLatestToast());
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
