/*
 * Tests the Wi-Fi page of the file-sharing flow inside Robolectric. The first test scans from the
 * LAN share screen, opens its help hint, follows it to the Wi-Fi page and joins a scanned network
 * through the config dialog. The second test launches the Wi-Fi page with a file and, when a
 * hotspot broadcast comes in, checks that the page forwards the file to the share screen. Shadowed
 * WifiManager state stands in for the radio. The after method stops the static FileShareServer
 * that the share screen starts.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.app.network.EsNetworkActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.SimpleTaskProgressDialog;
import com.pelvorix.android.ui.dialog.WifiConfigDialog;
import com.pelvorix.android.util.PathUtils;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;

import app.analysis.FileShareServer;

/** The Wi-Fi page (job 13), reached from the LAN share screen's hint. */
@RunWith(RobolectricTestRunner.class)
public class UiWifiTest {

    @Before
    public void ask() {
        // Resets the shared permission state before each test.
        PermissionState.getInstance().setState(-1);
    }

    @After
    public void stopServer() {
        // Stops the static share server, so the next test can set a new port before it starts.
        FileShareServer.stop();
    }

    @Test
    public void theShareScreensHintOpensTheWifiPageWhichJoinsTheChosenNetwork() throws Exception {
        // Sets a free port on the static field before the main window starts, so the share server
        // binds to it.
        FileShareServer.serverPort = LoopbackServers.freePort();
        FileExplorerActivity main = StartPath.startToMain();
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The scan probes 127.0.0.x (where it finds this phone's own share server).
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.3"));
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        // A WPA2 network with a strong signal; it becomes the single scan result that the Wi-Fi
        // page lists.
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.level = -50;
        shadowOf(wifi).setScanResults(Collections.singletonList(home));

        // Writes a real file in primary storage and sends it to the share screen with ACTION_SEND.
        File file = new File(PathUtils.getPrimaryStoragePath(), "note.txt");
        Files.write(file.toPath(), "note".getBytes());
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .setType("text/plain").setClass(main, LocalFileSharingActivity.class);
        ActivityController<LocalFileSharingActivity> controller =
                Robolectric.buildActivity(LocalFileSharingActivity.class, share).setup();
        LocalFileSharingActivity sharing = controller.get();
        // Refresh shows the scan's progress (SimpleTaskProgressDialog), which goes when the scan ends.
        shadowOf(sharing).clickMenuItem(Menu.FIRST);
        StartPath.idle();
        Dialog scanning = ShadowDialog.getLatestDialog();
        // The refresh item at Menu.FIRST shows this progress dialog; the test then waits for it to
        // close.
        assertTrue(scanning instanceof SimpleTaskProgressDialog);
        FsPages.await(() -> !scanning.isShowing());
        // The hint the screen shows when a scan finds no phone (here it finds this one's own
        // server, so the test opens the hint itself) offers to join a network.
        sharing.showHelpDialog();
        StartPath.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_join_a_network).performClick();
        Intent wifiPage = shadowOf(sharing).getNextStartedActivity();
        // The hint's join button starts the Wi-Fi page.
        assertEquals(EsNetworkActivity.class.getName(), wifiPage.getComponent().getClassName());

        EsNetworkActivity page = Robolectric.buildActivity(EsNetworkActivity.class, wifiPage).setup().get();
        // The scan-results broadcast makes the page read the shadow's results, giving the panel
        // row plus HomeNet.
        page.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        StartPath.idle();
        ListView list = page.findViewById(R.id.listview);
        // Row 0 is the hotspot and join panel.
        assertEquals(2, list.getAdapter().getCount());
        // Clicks row 1, HomeNet, with a view built from the adapter for that position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        StartPath.idle();
        Dialog join = ShadowDialog.getLatestDialog();
        assertTrue(join instanceof WifiConfigDialog);
        ((EditText) join.findViewById(R.id.password)).setText("secret123");
        TasksFileOpsTest.click(join, main.getString(R.string.action_connect));

        WifiConfiguration joined = null;
        // Looks up the saved network by quoted SSID, as WifiConfiguration stores it; the last
        // match wins.
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if ("\"HomeNet\"".equals(c.SSID)) {
                joined = c;
            }
        }
        assertNotNull("HomeNet was not joined", joined);
        // The password is stored quoted as the pre-shared key, and joining also turns Wi-Fi on.
        assertEquals("\"secret123\"", joined.preSharedKey);
        assertTrue(wifi.isWifiEnabled());
        // Takes the share screen down, so its activity does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFileSharedOffWifiGoesToTheShareScreenOnceTheHotspotIsOn() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        File file = new File(PathUtils.getPrimaryStoragePath(), "note.txt");
        // A file is shared with no local address (this machine always has one), so it waits on
        // the Wi-Fi page.
        EsNetworkActivity.launch(main, new java.util.ArrayList<>(Collections.singletonList(file.getPath())), false);
        Intent wifiPage = shadowOf(main).getNextStartedActivity();
        EsNetworkActivity page = Robolectric.buildActivity(EsNetworkActivity.class, wifiPage).setup().get();
        // The hotspot comes on; its name cannot be read here.
        page.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        StartPath.idle();
        // The hotspot broadcast makes the page finish and start the share screen.
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LocalFileSharingActivity.class.getName(), next.getComponent().getClassName());
        // The shared path reaches the share screen under the "files_selected" extra.
        assertEquals(Collections.singletonList(file.getPath()), next.getStringArrayListExtra("files_selected"));
    }
}
