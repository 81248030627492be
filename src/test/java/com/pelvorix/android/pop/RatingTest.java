/*
 * Serves a rate_dialog config from a MockWebServer, starts the app, then opens and leaves the
 * new-file log in the main window to trigger the rating prompt. rate raises the stars with key
 * presses and submits. The test checks the chooser or store intent the main window starts, that an
 * answered prompt stays away, and that a config with a new version brings it back once its scene
 * version is stored.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.RatingBar;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.RatingConfigLoader;
import app.analysis.RemoteConfigLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The rating prompt on leaving the new-file log: stars lead to feedback or to the store. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private MockWebServer server;
    /**
     * Read on every request, so changing it before fetchRemote changes the version served.
     */
    private String version = "1";

    @Before
    public void setUp() throws Exception {
        PremiumSupport.reset();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().encodedPath().equals("/rate_dialog")) {
                    return new MockResponse().setBody("{\"name\":\"rate_dialog\",\"enable\":true,"
                            + "\"datas\":{\"version\":\"" + version + "\",\"delete_times\":2}}");
                }
                // Any other config path answers 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(RemoteConfigLoader.KEY_SERVER_URL, server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the log in the main window, then goes back to the storage: the prompt, if any. */
    private static Dialog leaveTheLog(FileExplorerActivity main) {
        // Clearing the shadow first keeps a dialog from an earlier visit from being returned.
        ShadowDialog.reset();
        // Opening the log and then the storage path is the move away from the log that brings the
        // prompt.
        main.openPath("log://");
        StartPath.idle();
        main.openPath(Environment.getExternalStorageDirectory().getPath());
        StartPath.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed counts as no prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The version is stored once the scenes are reset, after the config itself is set. */
    private static void awaitVersion(String version) {
        // Polls until the config's version is stored under rate_dialog_scene_version, so the
        // prompt's rules use that version.
        PremiumSupport.waitFor(() -> version.equals(FeatureSettings.getInstance().getString("rate_dialog_scene_version", "")));
    }

    private static void rate(Dialog dialog, int stars) {
        RatingBar bar = dialog.findViewById(R.id.feedback_rating_bar);
        // Each right key press raises the bar from the keyboard until it holds at least the wanted
        // stars.
        while (bar.getRating() < stars) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        dialog.findViewById(R.id.feedback_bottom_btn).performClick();
    }

    @Test
    public void fourStarsLeadToFeedbackFiveToTheStorePage() {
        FileExplorerActivity main = StartPath.startToMain();
        awaitVersion("1");
        Dialog prompt = leaveTheLog(main);
        rate(prompt, 4);
        assertFalse(prompt.isShowing());
        // Four stars start a chooser wrapping a mailto intent for feedback.
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());

        // Once answered the prompt stays away, until the config brings a new version.
        assertNull(leaveTheLog(main));
        version = "2";
        // The refetch brings version 2, which lifts the answered state once it has been awaited.
        RatingConfigLoader.getInstance().fetchRemote();
        awaitVersion("2");
        rate(leaveTheLog(main), 5);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Five stars open the store page of the app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }
}
