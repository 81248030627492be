/*
 * Checks, through the UI, that tapping a song plays it with the rest of its folder and the
 * player's buttons change tracks. It also checks that a saved playlist and position survive into a
 * new music service, and that the player's track panel plays the track tapped. Two fake songs with
 * tags are registered in the media shadows before each test. Each test gets a freshly bound
 * service and cleared singletons. The player activity is held in a field so that tearDown can end
 * it even when an assertion fails.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.music.MusicPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import app.analysis.ActionMenuItem;
import app.analysis.AppCategoryStore;

/** Music: a song tapped in the main window plays in the player, and the music page takes up the last playlist. */
@RunWith(RobolectricTestRunner.class)
public class MediaMusicTest {
    /**
     * The application whose shadow receives the service binding.
     */
    private Application app;
    private File alpha;
    private File beta;
    /**
     * Null when no player is open or when a test has already ended it itself; tearDown relies on
     * this.
     */
    private ActivityController<PopAudioPlayer> player;
    /**
     * The service the current player binds to; replaced when a test simulates a restart.
     */
    private AudioPlayerService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        com.zenberix.runtime.PermissionState.getInstance().setState(-1);
        // The static instance fields of these two singletons are cleared by reflection, so a
        // setting or category left by an earlier test cannot leak into this one. If either field
        // is renamed, getDeclaredField throws and every test fails in setUp.
        for (Class<?> c : new Class<?>[]{AppCategoryStore.class, PopSettings.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Songs are named so that a_song sorts before b_song, which the tests rely on for
        // positions 0 and 1.
        alpha = song(music, "a_song.mp3", "Alpha", "Band A");
        beta = song(music, "b_song.mp3", "Beta", "Band B");
        // Bound after the songs exist, before any activity starts.
        service = bindNewService();
    }

    @After
    public void tearDown() {
        if (player != null) {
            // The lifecycle steps run in order to end the activity as the system would.
            player.pause().stop().destroy();
        }
    }

    /** A file Android's player and tag reader know, 3 minutes long. */
    static File song(File folder, String name, String title, String artist) throws IOException {
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file holds only three bytes. What the player and tag reader report comes from
            // the shadow registrations below, which are keyed by this path.
            out.write(new byte[]{'I', 'D', '3'});
        }
        // 180000 ms is 3 minutes, with no preparation delay, so playback can start as soon as it
        // is asked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        DataSource source = DataSource.toDataSource(f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        // The tag duration is the same 180000 ms, given as text as the retriever returns it.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
        return f;
    }

    /** The system runs a new music service (as after the app's process was restarted). */
    private AudioPlayerService bindNewService() {
        // The service is created but not started; it exists only through the binding registered
        // next.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        // Any later bind to AudioPlayerService on this app receives this service's binder. Calling
        // again replaces the registration, which is how the first test swaps in a restarted
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                service.onBind(new Intent()));
        return service;
    }

    /** Taps the song in the main window and starts the app the system picks for it. */
    private PopAudioPlayer open(FileExplorerActivity main, File song) {
        main.openPath(song.getParent());
        StartPath.waitForList(main);
        StartPath.tap(main, song.getName());
        Intent view = CoreOpenWithTest.openWith(main, PopAudioPlayer.class.getName());
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(PopAudioPlayer.class.getName(), target.activityInfo.name);
        // setup() takes the activity through create, start and resume. Keeping the controller in
        // the field lets tearDown destroy it.
        player = Robolectric.buildActivity(PopAudioPlayer.class, view).setup();
        return player.get();
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, failing the test rather than hiding a
        // layout change.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedSongPlaysWithItsFolderAndTheMusicPageTakesUpTheSavedPlaylist() {
        FileExplorerActivity main = StartPath.startToMain();
        PopAudioPlayer screen = open(main, alpha);
        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            return text(screen.getWindow().getDecorView(), R.id.audio_player_track).equals("Alpha");
        });
        // Playback must start by itself, unpaused, on the song tapped.
        assertTrue(service.isPlaying());
        assertFalse(service.isPaused());
        assertEquals(alpha.getPath(), service.getCurrentItem().path);

        // The folder's songs are listed with their tags.
        RecyclerView tracks = screen.findViewById(R.id.audio_player_tracks);
        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            // Two rows means both songs in the folder; waiting for the second row's title covers
            // tags that load after the rows appear.
            return tracks.getChildCount() == 2 && text(tracks.getChildAt(1), R.id.title).equals("Beta");
        });
        assertEquals("Alpha", text(tracks.getChildAt(0), R.id.title));

        screen.findViewById(R.id.audio_player_next).performClick();
        StartPath.idle();
        assertEquals(beta.getPath(), service.getCurrentItem().path);
        assertTrue(service.isPlaying());
        screen.findViewById(R.id.audio_player_prev).performClick();
        StartPath.idle();
        assertEquals(alpha.getPath(), service.getCurrentItem().path);
        // After next, prev and next, Beta is current. The play button then pauses it, so Beta is
        // saved as the paused position.
        screen.findViewById(R.id.audio_player_next).performClick();
        StartPath.idle();
        screen.findViewById(R.id.audio_player_play).performClick();
        assertTrue(service.isPaused());

        // The tracks are saved as a playlist, which the player plays on from.
        screen.findViewById(R.id.audio_player_save).performClick();
        // The save button must show an AlertDialog that contains the name field; the cast and
        // lookup fail otherwise.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.audio_player_playlist_name)).setText("Road");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartPath.idle();
        assertEquals("Road", service.getTitle());
        // Ended here, and the field is cleared, so tearDown does not destroy the activity a second
        // time.
        player.pause().stop().destroy();
        player = null;

        // Later, with a new service, the music page shows where the user left off.
        service.release();
        AudioPlayerService restarted = bindNewService();
        main.openPath("music://");
        StartPath.idle();
        MusicPlayerView mini = main.findViewById(R.id.bottom_player_view);
        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            // The mini player must come back to Beta, the track left paused, not to the first
            // track of the list.
            return beta.getPath().equals(mini.getMusicPath());
        });
        // The restored category holds both saved tracks.
        assertEquals(2, AppCategoryStore.getInstance().getCurrentCategory().getItems().size());
        // Restoring the position must not start playback by itself; only the play tap below does.
        assertFalse(restarted.isPlaying());
        mini.findViewById(R.id.music_player_play).performClick();
        StartPath.idle();
        assertTrue(restarted.isPlaying());
        assertEquals(beta.getPath(), restarted.getCurrentItem().path);
        assertEquals("Road", PopSettings.getInstance().getLastPlaylistName());
        assertEquals(beta.getPath(), PopSettings.getInstance().getLastMusicPath());
    }

    @Test
    public void thePlayersTrackListPanelPlaysTheTrackTapped() {
        FileExplorerActivity main = StartPath.startToMain();
        PopAudioPlayer screen = open(main, alpha);
        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            // The panel is opened only once playback has begun, so its playing marker has a track
            // to mark.
            return service.isPlaying();
        });
        screen.findViewById(R.id.audio_player_list).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // The panel's ListView is found by type inside the dialog's window.
        ListView list = TasksFileOpsTest.find(panel.getWindow().getDecorView(), ListView.class, l -> true);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Beta", ((ActionMenuItem) list.getAdapter().getItem(1)).getTitle());
        // The track playing is marked.
        assertTrue(((ActionMenuItem) list.getAdapter().getItem(0)).getIcon() != null);
        shadowOf(list).performItemClick(1);
        StartPath.idle();
        // Tapping a track must also close the panel.
        assertFalse(panel.isShowing());
        assertEquals(beta.getPath(), service.getCurrentItem().path);
        assertTrue(service.isPlaying());
    }
}
