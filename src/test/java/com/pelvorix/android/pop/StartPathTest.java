/*
 * Robolectric tests of the start sequence and basic browsing. Each test begins with the permission
 * flow reset and a small storage tree: a Music folder holding Albums and song.mp3, plus notes.txt
 * at the root. Most tests reach the main window through StartPath.startToMain, then read the
 * listed names, tap rows or inspect the intent a tap started. The launch tests stop earlier to
 * check a later launch that skips the guide, backing out of consent, and refusing storage.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private File root;

    @Before
    public void makeFolder() throws IOException {
        // A new process: the permission flow has not run yet.
        PermissionState.getInstance().setState(-1);
        // The tests compare listed paths with this folder, so the main window is expected to open
        // at the external storage root.
        root = Environment.getExternalStorageDirectory();
        // mkdirs also creates Music, which must exist before song.mp3 can be created inside it;
        // the root then lists exactly Music and notes.txt.
        new File(root, "Music/Albums").mkdirs();
        new File(root, "Music/song.mp3").createNewFile();
        new File(root, "notes.txt").createNewFile();
    }

    @Test
    public void startReachesTheMainWindowListingStorage() {
        FileExplorerActivity main = StartPath.startToMain();
        assertEquals(root.getPath(), main.getCurrentPath());
        // Folders-first order and plain name order give the same result for these two names, so
        // this check does not tell which one the list uses.
        assertEquals(Arrays.asList("Music", "notes.txt"), StartPath.names(main));
    }

    @Test
    public void enteringAFolderAndGoingBackListsTheRightNames() {
        FileExplorerActivity main = StartPath.startToMain();
        StartPath.tap(main, "Music");
        // The tap only starts listing Music; the names are read once that listing finishes.
        StartPath.waitForList(main);
        assertEquals(new File(root, "Music").getPath(), main.getCurrentPath());
        assertEquals(Arrays.asList("Albums", "song.mp3"), StartPath.names(main));

        // Back from a subfolder goes up one level instead of closing the window.
        main.onBackPressed();
        StartPath.waitForList(main);
        assertEquals(Arrays.asList("Music", "notes.txt"), StartPath.names(main));
        // Back at the storage root leaves the app.
        main.onBackPressed();
        // isFinishing turns true once finish() is called, even though Robolectric does not destroy
        // the activity here.
        assertTrue(main.isFinishing());
    }

    @Test
    public void openingAFileStartsAViewIntentForIt() {
        FileExplorerActivity main = StartPath.startToMain();
        StartPath.tap(main, "notes.txt");
        // The view intent from the tap is the most recent one started by the main window.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The read grant lets the receiving app open the content URI without storage permission of
        // its own.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The other app reaches the file through the app's provider.
        assertEquals(FileContentProvider.getAuthority(), view.getData().getAuthority());
        assertEquals(new File(root, "notes.txt"), FileContentProvider.getFile(view.getData()));
    }

    @Test
    public void aFileNoAppOpensShowsAMessage() throws IOException {
        // Created before the start so that it appears in the first listing; no app handles its
        // extension.
        new File(root, "data.xyz").createNewFile();
        FileExplorerActivity main = StartPath.startToMain();
        // With checkActivities(true), startActivity throws ActivityNotFoundException when no
        // activity resolves the intent, as on a device with no matching app.
        shadowOf(main.getApplication()).checkActivities(true);
        StartPath.tap(main, "data.xyz");
        // Drains every intent that was started; none of them may be a view intent.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, i.getAction());
        }
        // The app must catch the failure and show its not-supported message instead.
        assertEquals(main.getString(R.string.msg_file_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenFilesAreListedOnlyWhenTheSettingShowsThem() throws IOException {
        // The name starts with a dot, so it counts as hidden and is left out under the default
        // setting.
        new File(root, ".nomedia").createNewFile();
        FileExplorerActivity main = StartPath.startToMain();
        assertEquals(Arrays.asList("Music", "notes.txt"), StartPath.names(main));

        AppSettings.getInstance().putBoolean("show_hidden_files", true);
        try {
            // reload lists the current folder again, this time with the setting on.
            main.reload();
            StartPath.waitForList(main);
            assertEquals(Arrays.asList("Music", ".nomedia", "notes.txt"), StartPath.names(main));
        } finally {
            // Restored in finally because AppSettings is a shared instance whose value would carry
            // over to later tests in the same process.
            AppSettings.getInstance().putBoolean("show_hidden_files", false);
        }
    }

    @Test
    public void aLaterLaunchSkipsTheGuideAndOpensTheMainWindowWithNoAd() {
        // A raised launch count makes this a later launch, so no guide is shown.
        FeatureSettings.getInstance().increaseLaunchCount();
        NewSplashActivity splash = StartPath.launch();
        StartPath.answerPermission(splash, true);
        StartPath.next(splash).findViewById(R.id.btn_agree).performClick();
        // With no ad configured the splash waits 400 ms, then opens the main window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Read from the splash, since on a later launch the splash itself starts the main window.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backingOutOfTheConsentClosesTheApp() {
        NewSplashActivity splash = StartPath.launch();
        StartPath.answerPermission(splash, true);
        // Back on the consent screen instead of agreeing.
        StartPath.next(splash).onBackPressed();
        StartPath.idle();
        assertTrue(splash.isFinishing());
        assertNoScreenOfTheApp(splash);
    }

    @Test
    public void refusingThePermissionKeepsTheUserOut() {
        NewSplashActivity splash = StartPath.launch();
        StartPath.answerPermission(splash, false);
        assertNoScreenOfTheApp(splash);
        // After the denial the explanation dialog is still showing and the splash stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
    }

    /** Only the system's permission prompt was started: no screen of the app follows. */
    private static void assertNoScreenOfTheApp(NewSplashActivity splash) {
        // Drains every intent the splash started; requestPermissions shows up among them with this
        // action, and any other intent means a screen of the app was started.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
        }
    }
}
