/*
 * Checks premium status as the app derives it from billing purchases at start, with a
 * MockWebServer answering the licence check at the ApiClient URL. The first test seeds a
 * subscription and waits for premium. It then inspects the purchase notification, the recorded
 * licence request and the statistics log. The second test seeds settings that claim a subscription
 * while the store is empty, and waits for premium and the backups to be switched off.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.android.billingclient.api.b;
import com.android.billingclient.api.f;
import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.ApiClient;

import app.analysis.PremiumManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Premium state from the store's purchases, the licence check and the loss of premium. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private MockWebServer licence;

    @Before
    public void setUp() throws Exception {
        PremiumSupport.reset();
        PremiumSupport.installPlayStore();
        // The licence server's stand-in refuses every purchase as invalid.
        licence = new MockWebServer();
        // Only one response is queued, matching the single licence request the first test awaits.
        licence.enqueue(new MockResponse().setBody("{\"code\":1014}"));
        licence.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(ApiClient.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(ApiClient.KEY_SERVER_URL, licence.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Resetting again after the test keeps premium and settings from carrying over into the
        // next test class.
        PremiumSupport.reset();
        licence.shutdown();
    }

    @Test
    public void aSubscriptionInTheStoreMakesTheUserPremiumThoughTheLicenceServerRefusesIt() throws Exception {
        b.setPurchases("subs", Collections.singletonList(
                new f("GPA.1", "es_premiun_global1m_1211", "{\"orderId\":\"GPA.1\"}", "c2lnbg==")));
        FileExplorerActivity main = StartPath.startToMain();
        // Premium is awaited before the licence request is taken, so it does not depend on the
        // server's answer.
        PremiumSupport.waitFor(() -> PremiumManager.getInstance().isPremium());
        assertEquals("es_premiun_global1m_1211", AppSettings.getInstance().getSubscriptionSku());

        // The purchase notice opens the main window.
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is posted with the layout id as its notification id.
        Notification notice = shadowOf(nm).getNotification(R.layout.notification_iap_success);
        assertNotNull(notice);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(FileExplorerActivity.class.getName(), open.getComponent().getClassName());

        // The licence check goes to the server of the setting with the purchase's signature.
        RecordedRequest check = licence.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("/checker/v1/analyze", check.getRequestUrl().encodedPath());
        // The body is form-encoded, so each '=' of the signature appears as %3D.
        assertTrue(check.getBody().readUtf8().contains("signature=c2lnbg%3D%3D"));
        // The refusal is logged as invalid (3); the code keeps the purchase.
        PremiumSupport.waitFor(() -> PremiumSupport.events().contains("\"st\":3"));
        // Premium stays on after the invalid verdict.
        assertTrue(PremiumManager.getInstance().isPremium());
    }

    @Test
    public void aSubscriptionGoneFromTheStoreEndsPremiumAndTurnsTheBackupsOff() {
        AppSettings.getInstance().setPremiumPurchased(true);
        AppSettings.getInstance().setSubscriptionSku("es_premiun_global1m_1211");
        FeatureSettings.getInstance().setBackupPictureEnabled(true);
        FeatureSettings.getInstance().setBackupRecordsEnabled(true);

        StartPath.startToMain();
        // The image backup flag turning off signals that the store check has run; premium and
        // folder backup are checked only after that.
        PremiumSupport.waitFor(() -> !FeatureSettings.getInstance().isImageAutoBackupEnabled());
        assertFalse(PremiumManager.getInstance().isPremium());
        assertFalse(FeatureSettings.getInstance().isFolderAutoBackupEnabled());
    }
}
