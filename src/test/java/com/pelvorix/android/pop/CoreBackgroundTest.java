/*
 * Robolectric tests of work the app starts in the background. They check that starting the app
 * enqueues one unique "KAWorker" job. They check that the receiver registered for media-mounted
 * broadcasts posts a notification only while ResidentToolbarPrefs is enabled. They also check that
 * a generated QR code decodes back to its text with the ZXing reader. Before each test, reflection
 * clears WorkManager's static instances, so each test builds its own WorkManager as a new process
 * would.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvorix.android.pop.app.StartServiceReceiver;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.QrCodes;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

import app.analysis.ResidentToolbarPrefs;

/** Work the app does in the background: keep-alive work, the storage notification, QR codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreBackgroundTest {

    @Before
    public void newProcess() throws Exception {
        PermissionState.getInstance().setState(-1);
        // WorkManager keeps its instance in statics; a new process starts without one.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            // The fields are looked up by name. If they are missing, Class.forName or
            // getDeclaredField throws, and every test fails during setup.
            Field f = Class.forName("androidx.work.impl.WorkManagerImpl").getDeclaredField(name);
            f.setAccessible(true);
            // The fields are static, so the instance argument is null.
            f.set(null, null);
        }
    }

    @Test
    public void startingTheAppSchedulesTheKeepAliveWork() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        // get() blocks until the list of work for that unique name is ready.
        List<WorkInfo> work = WorkManager.getInstance(main).getWorkInfosForUniqueWork("KAWorker").get();
        // Exactly one entry, and it is still waiting to run.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void aMountedCardRefreshesTheStorageNotificationOnlyWhenItIsOn() {
        FileExplorerActivity main = StartPath.startToMain();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory()));
        // The manifest routes the system's broadcast to the receiver, which the system then calls.
        BroadcastReceiver receiver = null;
        // Of the receivers that match the broadcast, the last StartServiceReceiver found is kept;
        // the assert below fails if the manifest has none.
        for (BroadcastReceiver r : shadowOf(main.getApplication()).getReceiversForIntent(mounted)) {
            if (r instanceof StartServiceReceiver) {
                receiver = r;
            }
        }
        assertNotNull(receiver);

        // With the preference off, 10 rounds, about 200 ms, must pass with no notification.
        ResidentToolbarPrefs.setEnabled(false);
        receiver.onReceive(main.getApplicationContext(), mounted);
        waitFor(nm, 10);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // With it on, up to 250 rounds are allowed for the notification to appear. The finally
        // block turns it off again so later tests start disabled.
        ResidentToolbarPrefs.setEnabled(true);
        try {
            receiver.onReceive(main.getApplicationContext(), mounted);
            waitFor(nm, 250);
            assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        } finally {
            ResidentToolbarPrefs.setEnabled(false);
        }
    }

    /**
     * Polls until any notification exists or the rounds run out. Each round idles the app and
     * sleeps 20 ms, so 250 rounds last about 5 s. It never fails by itself; the caller asserts.
     */
    private static void waitFor(NotificationManager nm, int rounds) {
        for (int i = 0; i < rounds && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            StartPath.idle();
            CoreEntryPointsTest.sleep();
        }
    }

    @Test
    public void aQrCodeReadsBackAsItsText() throws Exception {
        String address = "http://127.0.0.1:59777/";
        // A 240 by 240 code; the last argument is passed as it stands.
        Bitmap code = QrCodes.generateQrCode(address, 240, 240, "0");
        int[] pixels = new int[240 * 240];
        // Copies the pixels row by row with a stride of 240, the layout RGBLuminanceSource
        // expects.
        code.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        // HybridBinarizer turns the pixels into black and white before the QR reader decodes them.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
        assertEquals(address, new QRCodeReader().decode(image).getText());

        // An empty text and a negative width both give null instead of a bitmap.
        assertNull(QrCodes.generateQrCode("", 240, 240, "0"));
        assertNull(QrCodes.generateQrCode(address, -1, 240, "0"));
    }
}
