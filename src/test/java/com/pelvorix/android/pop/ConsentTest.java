package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.valvatec.checker.ui.ConsentActivity;
import com.valvatec.checker.ui.PrivacyDetailActivity;
import com.valvatec.checker.ui.UserPlanActivity;

import app.analysis.AppRemoteConfig;
import app.analysis.ConsentStore;
import app.analysis.RemoteConfigLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The privacy policy from the consent screen, and the privacy entries of the settings. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        PremiumSupport.reset();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().encodedPath().equals("/app_config")) {
                    return new MockResponse().setBody("{\"show_privacy\":true}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        AppRemoteConfig.getInstance().showPrivacy = false;
        server.shutdown();
    }

    @Test
    public void theConsentScreenShowsThePrivacyPolicyFromTheAppsPages() throws Exception {
        NewSplashActivity splash = StartPath.launch();
        StartPath.answerPermission(splash, true);
        Activity consent = StartPath.next(splash);
        consent.findViewById(R.id.tv_terms).performClick();
        PrivacyDetailActivity page = (PrivacyDetailActivity) StartPath.next(consent);
        String url = shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertEquals("file:///android_asset/es_privacy_content.html", url);
        try (InputStream in = page.getAssets().open("es_privacy_content.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
        }
    }

    @Test
    public void consentGivenAfterTheScreenTurnedStillLeadsIntoTheApp() {
        NewSplashActivity splash = StartPath.launch();
        StartPath.answerPermission(splash, true);
        ActivityController<ConsentActivity> consent = Robolectric.buildActivity(ConsentActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        consent.recreate();
        consent.get().findViewById(R.id.btn_agree).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The splash goes on to the app's next screen.
        assertNotNull(shadowOf(splash).getNextStartedActivity().getComponent());
    }

    private static void click(PopPreferenceActivity settings, String key) {
        Preference target = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == target) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    @Test
    public void theRemoteSwitchOffersTheUserPlanInTheSettingsWhereLeavingItIsStored() {
        StartPath.startToMain();
        assertNull(Robolectric.buildActivity(PopPreferenceActivity.class).setup().get().findPreference("user_plan"));

        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(RemoteConfigLoader.KEY_SERVER_URL, server.url("/").toString()).commit();
        AppRemoteConfig.getInstance().fetchRemote();
        PremiumSupport.waitFor(() -> AppRemoteConfig.getInstance().showPrivacy);
        PopPreferenceActivity settings = Robolectric.buildActivity(PopPreferenceActivity.class).setup().get();
        click(settings, "user_plan");
        ActivityController<UserPlanActivity> plan = Robolectric.buildActivity(UserPlanActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        TextView content = plan.get().findViewById(R.id.tv_content);
        assertEquals(plan.get().getString(R.string.gdpr_user_plan_content), content.getText().toString());
        plan.get().findViewById(R.id.iv_toggle).performClick();
        assertEquals(plan.get().getString(R.string.gdpr_user_plan_content_deny), content.getText().toString());
        plan.get().findViewById(R.id.tv_back).performClick();
        plan.pause().stop().destroy();
        assertFalse(ConsentStore.isPlanAccepted(settings));

        click(settings, "privacy_policy");
        assertEquals(PrivacyDetailActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
