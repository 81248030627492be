/*
 * Robolectric test of sending a song to a cast device that CastDevice.publish makes visible. setUp
 * clears the singletons of AppCategoryStore and PopSettings and the ChromeCastManager's fields by
 * reflection, and resets CastDevice. It then binds a real AudioPlayerService, so the player screen
 * drives that instance. The test opens the song through the PopChromecastPlayer target, which
 * forwards to PopAudioPlayer, and waits for the floating cast bar. It then moves playback to the
 * device and back, checking player state, media, volume and queue position along the way. The
 * bar's buttons are found by walking every root view that WindowManagerGlobal holds.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.app.PopChromecastPlayer;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.chromecast.ChromeCastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;

import app.analysis.AppCategoryStore;

/** Chromecast: a song opened with the Chromecast target plays on the cast device of the network through the cast bar. */
@RunWith(RobolectricTestRunner.class)
public class MediaCastTest {
    /**
     * Created in setUp, bound as the service's binder, and released in tearDown.
     */
    private AudioPlayerService service;
    private ActivityController<PopAudioPlayer> player;

    @Before
    public void setUp() throws Exception {
        com.zenberix.runtime.PermissionState.getInstance().setState(-1);
        for (Class<?> c : new Class<?>[]{AppCategoryStore.class, PopSettings.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // Static instance fields set to null, so the next getInstance builds a fresh object.
            f.set(null, null);
        }
        for (String name : new String[]{"mCast", "mLoaded", "mInit"}) {
            Field f = ChromeCastManager.class.getDeclaredField(name);
            f.setAccessible(true);
            // On the existing manager, mCast becomes null and mLoaded and mInit false, so it
            // starts each test unloaded.
            f.set(ChromeCastManager.getInstance(), name.equals("mCast") ? null : false);
        }
        CastDevice.reset();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(AudioPlayerService.class).create().get();
        // From here on, binding to AudioPlayerService from any component gets this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        if (player != null) {
            // player is null when the test failed before building it; the screen is torn down
            // before the service is released.
            player.pause().stop().destroy();
        }
        service.release();
    }

    /** The button of that label on a window the app added (the cast bar floats on its own). */
    private static View windowButton(String label) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Every root view the window manager holds is searched, because the cast bar lives in its
        // own window outside the player's activity.
        for (String name : windows.getViewRootNames()) {
            View found = find(windows.getRootView(name), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View v, String label) {
        // A match needs equal text and a shown view. The label's parent is returned, because the
        // button is the container holding the label.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (View) v.getParent();
        }
        // Depth-first through the children; a view that is not a group ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps each byte to one char, so any media body reads as text without
            // decoding errors.
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    @Test
    public void aSongOpenedWithTheCastTargetPlaysOnTheCastDevice() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        File alpha = MediaMusicTest.song(music, "a_song.mp3", "Alpha", "Band A");
        File beta = MediaMusicTest.song(music, "b_song.mp3", "Beta", "Band B");
        CastDevice tv = new CastDevice("tv-1", "Living room", InetAddress.getLoopbackAddress());
        CastDevice.publish(tv);

        FileExplorerActivity main = StartPath.startToMain();
        main.openPath(music.getPath());
        StartPath.waitForList(main);
        StartPath.tap(main, alpha.getName());
        // The open-with chooser offers the app's Chromecast target for the song; the user picks it.
        Intent view = CoreOpenWithTest.openWith(main, PopChromecastPlayer.class.getName());
        assertEquals(new ComponentName(main, PopChromecastPlayer.class), view.getComponent());
        Activity target = Robolectric.buildActivity(PopChromecastPlayer.class, view).setup().get();
        // PopChromecastPlayer starts PopAudioPlayer and finishes itself; its forwarded intent is
        // what builds the real player screen.
        Intent forwarded = shadowOf(target).getNextStartedActivity();
        assertEquals(PopAudioPlayer.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(target.isFinishing());
        player = Robolectric.buildActivity(PopAudioPlayer.class, forwarded).setup();
        PopAudioPlayer screen = player.get();

        // The song plays here until the cast bar, shown once the device is joined, sends it there.
        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            // Both must hold on one try: the service plays locally, and the cast bar offering the
            // device is on screen.
            return service.isPlaying() && windowButton("Play on Chromecast") != null;
        });
        assertTrue(screen.isPlayingLocally());
        windowButton("Play on Chromecast").performClick();
        StartPath.idle();
        assertFalse(screen.isPlayingLocally());
        // After the move, the local service is paused rather than stopped while the device plays.
        assertTrue(service.isPaused());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, tv.getPlayerState());
        // The content id is a URL the device would fetch, and its whole body must be the song's
        // bytes, here exactly ID3.
        assertEquals("ID3", read(tv.getMedia().getContentId()));
        assertNotNull(windowButton("Play on this phone"));

        // The player's buttons and the volume keys now work the cast device.
        screen.findViewById(R.id.audio_player_play).performClick();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, tv.getPlayerState());
        screen.findViewById(R.id.audio_player_play).performClick();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, tv.getPlayerState());
        String first = tv.getMedia().getContentId();
        screen.findViewById(R.id.audio_player_next).performClick();
        // Next changes the device's media and moves the service's current item to the second song,
        // beta.
        assertFalse(first.equals(tv.getMedia().getContentId()));
        assertEquals(beta.getPath(), service.getCurrentItem().path);
        double volume = tv.getVolume();
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One volume-up key step raises the device volume by exactly 0.05, compared with a 1e-9
        // tolerance for floating point.
        assertEquals(volume + 0.05, tv.getVolume(), 1e-9);

        // Back to the phone: the device stops and its bar goes.
        windowButton("Play on this phone").performClick();
        StartPath.idle();
        assertTrue(screen.isPlayingLocally());
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, tv.getPlayerState());
        assertNull(windowButton("Play on this phone"));
        // Local playback resumes, not paused, at the song reached on the device (beta) rather than
        // the first one.
        assertTrue(service.isPlaying() && !service.isPaused());
        assertEquals(beta.getPath(), service.getCurrentItem().path);
    }
}
