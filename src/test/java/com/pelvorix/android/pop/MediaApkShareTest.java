package com.pelvorix.android.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.app.filetransfer.ApkShareActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** Sharing the app itself: the share screen takes the phone off Wi-Fi for its hotspot and serves the APK. */
@RunWith(RobolectricTestRunner.class)
public class MediaApkShareTest {
    @Test
    public void theShareScreenServesTheAppAndGivesWifiBackWhenClosed() throws IOException {
        PermissionState.getInstance().setState(-1);
        FileExplorerActivity main = StartPath.startToMain();
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The screen's server uses the fixed port 8080, so the test first waits until no other run
        // holds it.
        MediaDlnaTest.waitForFreeApkPort();

        ActivityController<ApkShareActivity> share = Robolectric.buildActivity(ApkShareActivity.class,
                new Intent(main, ApkShareActivity.class)).setup();
        try {
            // The hotspot needs the Wi-Fi radio: the phone leaves its network.
            assertFalse(wifi.isWifiEnabled());

            HttpURLConnection apk = (HttpURLConnection) new URL("http://127.0.0.1:8080/").openConnection();
            assertEquals(200, apk.getResponseCode());
            assertEquals("application/vnd.android.package-archive", apk.getContentType());
            try (InputStream in = apk.getInputStream()) {
                // The body must equal, byte for byte, the file at the app's package resource path.
                assertArrayEquals(Files.readAllBytes(new File(main.getPackageResourcePath()).toPath()), in.readAllBytes());
            }
        } finally {
            // Teardown runs in finally so the screen is destroyed even when a check above fails.
            // The assertions after it check what that teardown restored.
            share.pause().stop().destroy();
        }
        assertTrue(wifi.isWifiEnabled());
        assertFalse(share.get().server.isAlive());
    }
}
