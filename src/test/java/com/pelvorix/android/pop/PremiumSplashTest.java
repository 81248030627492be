/*
 * Starts the app through its splash against a MockWebServer whose sku config carries a splash
 * offer limited to two shows 24 hours apart. It then checks whether the main window started
 * PremiumSplashActivity. setUp points the controller's static preferences and the remote config
 * URL at this test's application before any launch. startToMain waits for the splash info before
 * agreeing, mainFromSplash repeats a later launch, and offer drains the started intents to find
 * the offer. Tests steer the limits by editing the pref_premium_splash counts directly.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.app.openscreenad.PremiumSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.app.premium.PremiumSplashController;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.RemoteConfigLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The premium splash offer, shown by the main window that the splash opened, within its limits. */
@RunWith(RobolectricTestRunner.class)
public class PremiumSplashTest {
    private MockWebServer server;
    /**
     * Never assigned, so the config always sends protected_t 0; only the third test raises the
     * protection, and it does so on the parsed data.
     */
    private int protectedHours;
    /** The splash offer's second plan, if any. */
    private String sku2 = "";

    @Before
    public void setUp() throws Exception {
        PremiumSupport.reset();
        PremiumSupport.installPlayStore();
        FeatureSettings.getInstance().increaseLaunchCount();
        // The controller keeps its counts in preferences it opened once: this test's.
        Field prefs = PremiumSplashController.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // The field is static, hence it is set with a null target.
        prefs.set(null, RuntimeEnvironment.getApplication().getSharedPreferences("pref_premium_splash", Context.MODE_PRIVATE));
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().encodedPath().equals("/sku")) {
                    // The body is built per request, so a sku2 set by a test before startToMain is
                    // included in it.
                    return new MockResponse().setBody("{\"name\":\"sku\",\"enable\":true,\"datas\":{"
                            + "\"sku_datas\":[{\"skuid\":\"es_premiun_global1m_1211\",\"name\":\"1\",\"price\":\"$0.99\"}],"
                            + "\"splash\":{\"open\":true,\"limit_c\":2,\"interval_t\":24,\"protected_t\":" + protectedHours + ","
                            + "\"sku1\":{\"sku_id\":\"es_premiun_12m_12041\",\"sku_price\":\"$6.49\",\"period\":\"y\"}" + sku2 + "}}}");
                }
                // Every other path answers 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // commit writes synchronously, so the server URL is stored before the app reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(RemoteConfigLoader.KEY_SERVER_URL, server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** From the launcher to the main window, once the sku config with its splash offer has come. */
    private FileExplorerActivity startToMain() {
        NewSplashActivity splash = StartPath.launch();
        StartPath.answerPermission(splash, true);
        // Agreeing before the splash info arrives would let the main window decide on the offer
        // without it.
        PremiumSupport.waitFor(() -> PremiumSkuConfig.getInstance().getSkuData() instanceof PremiumSkuData
                && ((PremiumSkuData) PremiumSkuConfig.getInstance().getSkuData()).splashInfo != null);
        StartPath.next(splash).findViewById(R.id.btn_agree).performClick();
        // Advances the main looper clock by one second so that work posted with a delay after
        // agreeing runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FileExplorerActivity main = (FileExplorerActivity) StartPath.next(splash);
        StartPath.waitForList(main);
        return main;
    }

    /** The main window as the splash opens it on a later launch. */
    private static FileExplorerActivity mainFromSplash() {
        // EXTRA_SPLASH with SPLASH_SHOW_APP makes the main window act as if the splash had opened
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra(FileExplorerActivity.EXTRA_SPLASH, FileExplorerActivity.SPLASH_SHOW_APP);
        return Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
    }

    private static Intent offer(Activity main) {
        // getNextStartedActivity removes each intent it returns, so this consumes the queue up to
        // the first offer. A second call on the same window never sees those intents again.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && PremiumSplashActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // When no started activity is the offer, the result is null.
        return null;
    }

    @Test
    public void theMainWindowFromTheSplashOffersPremiumAndBuyGoesToTheStore() {
        FileExplorerActivity main = startToMain();
        Intent offer = offer(main);
        // Building the page from the captured intent runs its create, start and resume.
        PremiumSplashActivity page = Robolectric.buildActivity(PremiumSplashActivity.class, offer).setup().get();
        page.findViewById(R.id.buy_btn).performClick();
        PremiumSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Buy reaches billing, which reports that it is disconnected.
        assertEquals(page.getString(R.string.iap_service_disconnected), ShadowToast.getTextOfLatestToast());

        // Shown once: the next launch is inside the interval.
        assertNull(offer(mainFromSplash()));
    }

    @Test
    public void theOfferOfTwoPlansShowsItsPosters() {
        // Appended after sku1 inside the splash object, giving the offer its second plan.
        sku2 = ",\"sku2\":{\"sku_id\":\"es_premiun_1m_1211\",\"sku_price\":\"$0.99\",\"period\":\"m\"}";
        PremiumSplashActivity page = Robolectric.buildActivity(PremiumSplashActivity.class, offer(startToMain())).setup().get();
        StartPath.idle();
        assertTrue(page.findViewById(R.id.des_title).isShown());
    }

    @Test
    public void theOfferKeepsToItsIntervalAndCountAndSparesANewUser() {
        FileExplorerActivity main = startToMain();
        Robolectric.buildActivity(PremiumSplashActivity.class, offer(main)).setup();
        SharedPreferences counts = RuntimeEnvironment.getApplication().getSharedPreferences("pref_premium_splash", Context.MODE_PRIVATE);
        // A day later it shows again, then the count of two is reached.
        counts.edit().putLong("last_show_t", System.currentTimeMillis() - 25 * 3600000L).commit();
        // With last_show_t 25 hours back, the 24 hour interval has passed, so the offer shows a
        // second time.
        Robolectric.buildActivity(PremiumSplashActivity.class, offer(mainFromSplash())).setup();
        // The interval has passed again, but two shows now meet limit_c 2, so nothing is offered.
        counts.edit().putLong("last_show_t", System.currentTimeMillis() - 25 * 3600000L).commit();
        assertNull(offer(mainFromSplash()));

        // Within the protected hours after the install, nothing is offered.
        counts.edit().clear().commit();
        // With the counts cleared, an install one hour ago lies outside protected_t 0, so the
        // offer shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 3600000L;
        assertTrue(offer(mainFromSplash()) != null);
        ((PremiumSkuData) PremiumSkuConfig.getInstance().getSkuData()).splashInfo.protectedTime = 2;
        // The counts are cleared again because the show just made was counted. A 2 hour protection
        // then covers the 1 hour since install.
        counts.edit().clear().commit();
        assertNull(offer(mainFromSplash()));
    }
}
