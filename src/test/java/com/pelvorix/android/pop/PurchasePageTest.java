/*
 * Starts the app through the splash with a MockWebServer serving a recall config of one show a
 * day, no interval and three shows in total. It waits for recall to be enabled before agreeing, so
 * the main window can show the recall dialog at start. Tests then follow that dialog into
 * NewPremiumActivity and drive pay, restore and back, replay RecallDialog.maybeShow against its
 * limits and the don't-ask box, or tap the main window's crown. Dialog and toast shadows are reset
 * between steps so that a null or fresh result belongs to the step under test.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.premium.RecallDialog;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.premium.newui.PremiumSkusView;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.RemoteConfigLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The recall dialog leads a lapsed user to the purchase page, whose pay, restore and back run as the code says. */
@RunWith(RobolectricTestRunner.class)
public class PurchasePageTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        PremiumSupport.reset();
        PremiumSupport.installPlayStore();
        FeatureSettings.getInstance().increaseLaunchCount();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().encodedPath().equals("/recall")) {
                    // d_limit 1, interval 0 and total_limit 3 are the limits the recall test
                    // counts its shows against.
                    return new MockResponse().setBody("{\"name\":\"recall\",\"enable\":true,"
                            + "\"datas\":{\"d_limit\":1,\"interval\":0,\"total_limit\":3}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // commit is synchronous, so the URL is stored before the splash fetches the config.
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(RemoteConfigLoader.KEY_SERVER_URL, server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** To the main window, once the recall config has come from the server. */
    private FileExplorerActivity startToMain() {
        com.pelvorix.android.pop.app.openscreenad.NewSplashActivity splash = StartPath.launch();
        StartPath.answerPermission(splash, true);
        // Waiting for the recall flag first makes sure the config is present when the main window
        // opens.
        PremiumSupport.waitFor(() -> FeatureSettings.getInstance().isRecallEnabled());
        StartPath.next(splash).findViewById(R.id.btn_agree).performClick();
        StartPath.idle();
        // One second of looper time lets delayed work after agreeing run before the next activity
        // is taken.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        FileExplorerActivity main = (FileExplorerActivity) StartPath.next(splash);
        StartPath.waitForList(main);
        return main;
    }

    private static List<TextView> texts(View v, List<TextView> into) {
        if (v instanceof TextView) {
            into.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void recallLeadsToThePurchasePageWherePayReachesTheStoreAndBackOffersThePlusPlan() {
        FileExplorerActivity main = startToMain();
        // The latest dialog after startup is expected to be the recall dialog.
        Dialog recall = ShadowDialog.getLatestDialog();
        assertTrue(recall.isShowing());
        recall.findViewById(R.id.renew_bt).performClick();
        assertFalse(recall.isShowing());
        // Renew dismisses the recall dialog and starts the purchase page from the main window.
        NewPremiumActivity page = (NewPremiumActivity) StartPath.next(main);
        StartPath.idle();
        // The skus of the built-in offer are listed; pay goes to the store, which sells nothing here.
        PremiumSkusView skus = page.findViewById(R.id.premium_skus);
        // Three sku rows from the built-in offer, since the server has no sku config and answers
        // 404.
        assertEquals(3, skus.getChildCount());
        page.findViewById(R.id.action_pay).performClick();
        PremiumSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(page.getString(R.string.iap_service_disconnected), ShadowToast.getTextOfLatestToast());

        // Restore asks the store again and finds no purchase.
        ShadowToast.reset();
        page.findViewById(R.id.tv_restore).performClick();
        StartPath.idle();
        // Restore opens a confirmation dialog whose own tv_restore starts the query.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_restore).performClick();
        // The toast shadow was cleared before restore, so the earlier disconnect toast cannot
        // satisfy this wait.
        PremiumSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(page.getString(R.string.premium_no_puchase_info), ShadowToast.getTextOfLatestToast());

        // Leaving offers the plus plan once; closing that leaves the page.
        page.onBackPressed();
        // Back shows the retain dialog instead of finishing the page.
        Dialog retain = ShadowDialog.getLatestDialog();
        assertTrue(retain.isShowing());
        assertFalse(page.isFinishing());
        retain.findViewById(R.id.close).performClick();
        // Closing the retain dialog finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void recallKeepsToItsDailyCapAndTheDontAskBox() {
        FileExplorerActivity main = startToMain();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // This first show uses up today's d_limit of 1.
        first.findViewById(R.id.close_img).performClick();

        // One a day, and "home" only once.
        ShadowDialog.reset();
        // With the dialog shadow cleared, a null latest dialog means maybeShow showed nothing.
        RecallDialog.getInstance().maybeShow(main, "files");
        assertNull(ShadowDialog.getLatestDialog());
        // A daily limit of 2 leaves room for one more show today.
        FeatureSettings.getInstance().setRecallDailyLimit(2);
        RecallDialog.getInstance().maybeShow(main, "home");
        assertNull(ShadowDialog.getLatestDialog());
        // files is shown as the second show today, within both the daily limit of 2 and
        // total_limit 3.
        RecallDialog.getInstance().maybeShow(main, "files");
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        ((android.widget.CheckBox) second.findViewById(R.id.checkBox)).setChecked(true);
        second.findViewById(R.id.close_img).performClick();
        StartPath.idle();

        // The box ticked: never again.
        ShadowDialog.reset();
        // With a limit of 5 and two shows against total_limit 3, only the ticked box can keep the
        // dialog away.
        FeatureSettings.getInstance().setRecallDailyLimit(5);
        RecallDialog.getInstance().maybeShow(main, "files");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCrownOfTheMainWindowOpensThePurchasePageForAnUnpaidUser() {
        FileExplorerActivity main = startToMain();
        View crown = main.findViewById(R.id.main_tab_premium_btn);
        assertEquals(View.VISIBLE, crown.getVisibility());
        crown.performClick();
        android.content.Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewPremiumActivity.class.getName(), started.getComponent().getClassName());
        // The page is opened with source 10; a missing extra would read as 0 and fail.
        assertEquals(10, started.getIntExtra(NewPremiumActivity.EXTRA_FROM, 0));
    }
}
