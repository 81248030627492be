/*
 * Robolectric tests of the splash screen's open-screen ad. setUp points RemoteConfigLoader's
 * server address at a MockWebServer, which serves an ad config and the ad picture. The config is
 * rebuilt on every request from the protectHours and intervalCount fields, so a test sets them
 * before the launch that fetches it. Each test launches the splash and waits until ImageLoader's
 * disk cache holds the picture. It then reads the ad flag's visibility to decide whether an ad
 * showed, and checks the skip delay, the tap target, launch intervals, and the protect time and
 * premium cases.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.file.android.filemanaget.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.RemoteConfigLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The open-screen ad on the splash, with its config from the config server of the setting. */
@RunWith(RobolectricTestRunner.class)
public class OpenScreenAdTest {
    /**
     * Base64 of the picture served at the ad's source address. It is decoded afresh for each
     * request.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP438AARwzEcQB+ohfxXaFgBQAAAABJRU5ErkJggg==";
    /**
     * 86,400,000 ms. Used to place the ads' start and end dates relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private MockWebServer server;
    /**
     * Both default to 0 and are read on every config request.
     */
    private int protectHours;
    private int intervalCount;

    @Before
    public void setUp() throws Exception {
        PremiumSupport.reset();
        // Counts one launch before any splash, which is why the first launch already falls inside
        // the interval.
        FeatureSettings.getInstance().increaseLaunchCount();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Two paths are served. Every other request gets a 404.
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/open_screen_ad")) {
                    return new MockResponse().setBody(config());
                }
                if (path.equals("/ad.png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png")
                            .setBody(new Buffer().write(Base64.decode(PNG, Base64.DEFAULT)));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The address is stored after start, because server.url needs the port. commit writes it
        // at once, so the first launch reads the server address.
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(RemoteConfigLoader.KEY_SERVER_URL, server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String config() {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        // Two ads: "old" ran from 9 to 2 days ago and has ended, while "a1" runs from yesterday to
        // 2 days ahead. So only a1 can show, and its action address is the one the tap test
        // expects.
        return "{\"name\":\"open_screen_ad\",\"enable\":true,\"datas\":{\"protect_time\":" + protectHours
                + ",\"interval_count\":" + intervalCount + ",\"ads\":["
                + "{\"id\":\"old\",\"channel\":\"cms\",\"source_url\":\"" + server.url("/ad.png") + "\","
                + "\"action_url\":\"https://shop.example/old\",\"start_date\":\"" + day.format(new Date(now - 9 * DAY))
                + "\",\"end_date\":\"" + day.format(new Date(now - 2 * DAY)) + "\"},"
                + "{\"id\":\"a1\",\"channel\":\"cms\",\"source_url\":\"" + server.url("/ad.png") + "\","
                + "\"action_url\":\"https://shop.example/offer\",\"start_date\":\"" + day.format(new Date(now - DAY))
                + "\",\"end_date\":\"" + day.format(new Date(now + 2 * DAY)) + "\"}]}}";
    }

    /** Launches with the storage granted and the consent agreed, once the ad's picture is stored. */
    private NewSplashActivity launchWithAdReady() {
        NewSplashActivity splash = StartPath.launch();
        StartPath.answerPermission(splash, true);
        final String image = server.url("/ad.png").toString();
        // ImageLoader may not be set up yet when polling starts. Its IllegalStateException counts
        // as not ready.
        PremiumSupport.waitFor(() -> {
            try {
                File stored = ImageLoader.getInstance().getDiskCache().get(image);
                return stored != null && stored.exists();
            } catch (IllegalStateException notStarted) {
                return false;
            }
        });
        // Agreeing to the consent on the next screen is what lets the splash go on to the ad.
        StartPath.next(splash).findViewById(R.id.btn_agree).performClick();
        StartPath.idle();
        return splash;
    }

    /** A later launch: storage and consent are given, so the splash goes straight to the ad. */
    private static NewSplashActivity launchAgain() {
        // Built directly, without the permission and consent steps, which are already done.
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        StartPath.idle();
        return splash;
    }

    private static boolean showsAd(Activity splash) {
        // The ad flag's visibility is the test's sign that the ad is on screen.
        return splash.findViewById(R.id.ad_flag_tv).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theSplashShowsTheAdItsSkipAfterADelayItsPageOnATapThenTheMainWindow() {
        NewSplashActivity splash = launchWithAdReady();
        assertTrue(showsAd(splash));
        View skip = splash.findViewById(R.id.splash_skip_btn);
        assertTrue(skip.getVisibility() != View.VISIBLE);
        // Skip is hidden at first and visible after 2100 ms, so its delay falls within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, skip.getVisibility());

        splash.findViewById(R.id.ad_show_img).performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://shop.example/offer", page.getDataString());

        // Four more seconds on the main looper let the splash hand over to the main window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void theIntervalCountOfLaunchesAfterAnAdShowsNone() {
        // Launches are counted from the install, so the first one is in the interval too.
        intervalCount = 1;
        assertTrue(!showsAd(launchWithAdReady()));
        assertTrue(showsAd(launchAgain()));
        assertTrue(!showsAd(launchAgain()));
        assertTrue(showsAd(launchAgain()));
    }

    @Test
    public void noAdInTheProtectTimeAfterTheInstallNorForAPaidUser() {
        protectHours = 24;
        // The install time is set to one hour ago, inside the 24-hour protect time.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 60 * 60 * 1000;
        assertTrue(!showsAd(launchWithAdReady()));

        protectHours = 0;
        AppSettings.getInstance().setPremiumPurchased(true);
        RemoteConfigLoader loader = com.pelvorix.android.pop.app.messagebox.MessageBoxRegistry.getInstance()
                .getScene(app.analysis.AdIds.openScreenAd);
        // prepare fetches the config again. The wait ends once the loaded config has protect time
        // 0, so only the premium purchase can keep the ad away.
        loader.prepare();
        PremiumSupport.waitFor(() -> {
            app.analysis.AdResponse r = loader.loadConfig();
            return r != null && ((com.pelvorix.android.pop.app.openscreenad.OpenScreenAdConfig) r).protectTime == 0;
        });
        NewSplashActivity later = launchAgain();
        assertTrue(!showsAd(later));
        // With no ad, the splash goes straight on to the main window within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(FileExplorerActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
