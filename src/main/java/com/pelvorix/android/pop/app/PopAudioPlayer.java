/*
 * Ties the player screen to AudioPlayerService: onCreate starts and binds the service,
 * onServiceConnected gives it a listener and the file the intent opened, and every control then
 * acts on the bound service and calls refresh to redraw from it. While service is null, before
 * binding or after a disconnect, the controls do nothing. The cast path runs alongside: the cast
 * bar's play pauses the service and moves its play list to a CastPlayerController, and player()
 * then routes play, pause and stepping there until playHere or a disconnect returns playback to
 * the service.
 */
package com.pelvorix.android.pop.app;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.PopSettings;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.ui.adapter.PlaylistAdapter;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.chromecast.CastDeviceInfo;
import com.pelvorix.chromecast.CastDeviceListener;
import com.pelvorix.chromecast.ChromeCastConnectionListener;
import com.pelvorix.chromecast.ChromeCastManager;

import app.analysis.AppCategory;
import app.analysis.AudioListPanel;
import app.analysis.AppCategoryStore;
import app.analysis.ChromecastToolbar;
import app.analysis.MusicTag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The music player screen. Opened on an audio file, it plays the audio files of that file's folder
 * from that file on, through AudioPlayerService; opened without one (from its notification) it
 * shows what the service plays. It lists the tracks of the list played, plays the one tapped, and
 * offers previous, play/pause and next, the saved playlists, and saving the tracks as a playlist.
 */
public class PopAudioPlayer extends ESActivity {

    /** What a player reports to the screens that show it; track is a position in the list. */
    public interface PlayerListener {
        void onPlaybackStarted(int track);

        void onPlaybackStopped(int track);

        void onPlaybackResumed(int track);

        void onPlaybackPrepared(int track);

        void onPlaybackCompleted(int track);

        void onPlaybackBuffering(int track);

        void onPlaybackError(int track);

        void onPlaybackReleased();

        /** The current position changed without a track being played; -1 for an empty list. */
        default void onIndexChanged(int index) {
        }
    }

    /**
     * The type of the service's listener; it adds nothing to PlayerListener.
     */
    public interface PlayerCallback extends PlayerListener {
    }

    /** Told the playlist the user picked. */
    public interface PlaylistListener {
        void onSelect(AppCategory category);
    }

    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected; every action
     * checks it first.
     */
    private AudioPlayerService service;
    /**
     * Set only when bindService succeeded, so onDestroy unbinds exactly once and never unbinds a
     * failed bind.
     */
    private boolean bound;
    private com.pelvorix.android.ui.view.PlaylistAdapter tracksAdapter;
    private TextView titleView;
    private TextView trackView;
    private TextView artistView;
    private ImageView playButton;
    /**
     * Kept so onSelect can close the playlist dialog once a list is picked.
     */
    private AlertDialog playlistDialog;
    /** Set while the music plays on the cast device (the cast bar's play), null while it plays here. */
    private PlayerController.CastPlayerController castPlayer;
    /**
     * Created only when a cast session starts; onDestroy takes a non-null value to mean the cast
     * listeners were added.
     */
    private ChromecastToolbar castToolbar;

    /** The first cast device found is joined; the cast bar shows while it is. */
    private final CastDeviceListener castDevices = new CastDeviceListener() {
        @Override
        public void onDeviceAdded(CastDeviceInfo device) {
            if (!ChromeCastManager.getInstance().isConnected()) {
                ChromeCastManager.getInstance().selectDevice(device);
            }
        }

        @Override
        public void onDeviceRemoved(CastDeviceInfo device) {
        }
    };

    private final ChromeCastConnectionListener castConnection = new ChromeCastConnectionListener() {
        @Override
        public void onConnected(CastDeviceInfo device) {
            // Cast callbacks are handed to the UI thread because they update the cast bar's views.
            runOnUiThread(() -> castToolbar.updateMenu());
        }

        @Override
        public void onDisconnected() {
            runOnUiThread(() -> {
                castToolbar.hideToolbar();
                // A lost cast connection hands playback back to the service through playHere,
                // which does nothing when nothing was being cast.
                playHere();
            });
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is given to the tracks adapter in onCreate; a message with this code
            // plays the track at position arg1 and redraws the screen.
            if (msg.what == 1200003 && service != null) {
                service.playIndex(msg.arg1);
                refresh();
            }
        }
    };

    private final PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onPlaybackStarted(int track) {
            post();
        }

        @Override
        public void onPlaybackStopped(int track) {
            post();
        }

        @Override
        public void onPlaybackResumed(int track) {
            post();
        }

        @Override
        public void onPlaybackPrepared(int track) {
            post();
        }

        @Override
        public void onPlaybackCompleted(int track) {
            post();
        }

        // Buffering and release events leave the screen as it is; every other event redraws it.
        @Override
        public void onPlaybackBuffering(int track) {
        }

        @Override
        public void onPlaybackError(int track) {
            post();
        }

        @Override
        public void onPlaybackReleased() {
        }

        private void post() {
            // refresh touches views, so it runs on the UI thread whichever thread reports the
            // event.
            runOnUiThread(PopAudioPlayer.this::refresh);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((AudioPlayerService.LocalBinder) binder).getService();
            service.setListener(playerListener);
            service.setPaused(false);
            File file = getOpenedFile(getIntent());
            if (file != null) {
                // The opened file's uri is cleared before playing, so a later reconnect to the
                // service does not restart the folder from that file.
                getIntent().setData(null);
                playFolderOf(file);
            }
            // Redraws even when no file was opened, showing whatever the service is already
            // playing.
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            // Without permission no views or adapter exist; refresh returns early on the null
            // adapter, and the binding below never happens.
            return;
        }
        setContentView(R.layout.audio_player);
        titleView = (TextView) findViewById(R.id.audio_player_title);
        trackView = (TextView) findViewById(R.id.audio_player_track);
        artistView = (TextView) findViewById(R.id.audio_player_artist);
        playButton = (ImageView) findViewById(R.id.audio_player_play);

        RecyclerView list = (RecyclerView) findViewById(R.id.audio_player_tracks);
        list.setLayoutManager(new LinearLayoutManager(this));
        tracksAdapter = new com.pelvorix.android.ui.view.PlaylistAdapter(this, handler);
        list.setAdapter(tracksAdapter);
        // Tracks are dragged up or down to reorder them; swiping is off because no swipe
        // directions are given.
        ItemTouchHelper reorder = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // When moveTrack returns false for a position out of range, the dragged row stays
                // in place.
                return moveTrack(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        });
        reorder.attachToRecyclerView(list);
        tracksAdapter.setTouchHelper(reorder);

        findViewById(R.id.audio_player_prev).setOnClickListener(v -> step(false));
        findViewById(R.id.audio_player_next).setOnClickListener(v -> step(true));
        playButton.setOnClickListener(v -> togglePlay());
        findViewById(R.id.audio_player_playlists).setOnClickListener(v -> showPlaylists());
        findViewById(R.id.audio_player_save).setOnClickListener(v -> askPlaylistName());
        findViewById(R.id.audio_player_list).setOnClickListener(v -> showTrackList());

        Intent intent = new Intent(this, AudioPlayerService.class);
        // The service is started as well as bound, so it keeps playing after onDestroy unbinds it.
        startService(intent);
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // The Chromecast extra opens the screen in cast mode; without it no device scan starts.
        if (getIntent().getBooleanExtra("Chromecast", false)) {
            startCastSession();
        }
    }

    /** Opened through the Chromecast target: looks for cast devices and offers the cast bar. */
    private void startCastSession() {
        ChromeCastManager cast = ChromeCastManager.getInstance();
        if (!cast.load() || !cast.init()) {
            // If the cast library fails to load or initialize, castToolbar stays null and the
            // screen works without casting.
            return;
        }
        castToolbar = new ChromecastToolbar(this);
        castToolbar.setPlaybackListener(new PlaybackListener() {
            @Override
            public void onStart() {
                if (service == null) {
                    return;
                }
                // The service is paused first so the music does not play on both devices; the cast
                // controller then takes the service's play list and starts its current track.
                service.pause();
                castPlayer = new PlayerController.CastPlayerController();
                castPlayer.setPlayList(service.getPlayList());
                castPlayer.playCurrent();
                castToolbar.updateMenu();
                refresh();
            }

            @Override
            public void onStop() {
                playHere();
            }
        });
        cast.addConnectionListener(castConnection);
        cast.addDeviceListener(castDevices);
        cast.startScan();
    }

    /** Stops the cast device and plays on here from the track it played. */
    private void playHere() {
        if (castPlayer == null) {
            return;
        }
        // castPlayer is cleared first, so player() and refresh already treat playback as local.
        castPlayer = null;
        if (ChromeCastManager.getInstance().isConnected()) {
            // The cast device is stopped only while it is still connected; after a disconnect
            // there is nothing to stop.
            ChromeCastManager.getInstance().mediaStop();
        }
        if (service != null) {
            // Playback resumes on the service at its current track.
            service.playCurrent();
        }
        refresh();
    }

    /** The volume keys set the cast device's volume while the music plays there. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (castPlayer != null && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                ChromeCastManager.getInstance().upVolume();
            } else {
                ChromeCastManager.getInstance().downVolume();
            }
            // Returning true consumes the key, so the phone's own volume stays unchanged while
            // casting.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Where the music plays: the cast device while casting, else this phone's service. */
    private PlayerController player() {
        // A new LocalPlayerController wraps the service on every call; callers check service for
        // null before using it.
        return castPlayer != null ? castPlayer : new PlayerController.LocalPlayerController(service);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        File file = getOpenedFile(intent);
        // A file opened while the service is not yet bound is not played, and the intent is not
        // stored with setIntent either.
        if (file != null && service != null) {
            playFolderOf(file);
            refresh();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (service != null) {
            // setPaused(false) here and setPaused(true) in onStop follow the screen's visibility,
            // as onServiceConnected does when binding.
            service.setPaused(false);
        }
    }

    @Override
    protected void onStop() {
        if (service != null) {
            service.setPaused(true);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (castToolbar != null) {
            ChromeCastManager cast = ChromeCastManager.getInstance();
            cast.stopScan();
            cast.removeDeviceListener(castDevices);
            cast.removeConnectionListener(castConnection);
            castToolbar.hideToolbar();
        }
        if (service != null) {
            // The listener is dropped before unbinding, so service events no longer reach this
            // destroyed screen.
            service.setListener(null);
        }
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    /** The local file the intent opens, null when it names none. */
    private static File getOpenedFile(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return null;
        }
        // Uris made by FileContentProvider map back to their file and file uris give their path;
        // any other scheme, such as a content uri from another provider, gives null.
        if (FileContentProvider.isFileUri(uri)) {
            return FileContentProvider.getFile(uri);
        }
        return "file".equals(uri.getScheme()) && uri.getPath() != null ? new File(uri.getPath()) : null;
    }

    /** Plays the audio files of file's folder, in name order, from file on. */
    private void playFolderOf(File file) {
        AppCategoryStore store = AppCategoryStore.getInstance();
        store.setTempPlaylist(null);
        AppCategory list = store.getTempPlaylist();
        // A file with no parent folder, or in a folder that cannot be listed, leaves only the file
        // itself in the list.
        File[] files = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (files != null) {
            // File sorts by pathname, so the tracks run in name order within the folder.
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && FileTypeUtils.isAudio(FileTypeUtils.getType(f.getPath()))) {
                    list.addPath(f.getPath());
                }
            }
        }
        // Added after the scan so the opened file is in the list even when the folder could not be
        // read or the file's type was not recognized as audio.
        list.addPath(file.getPath());
        service.setPlayMode(list);
        // The start position is found with a MusicTag built from the same path, which indexOf
        // compares through equals.
        service.playIndex(list.getItems().indexOf(new MusicTag(file.getPath())));
    }

    /** Previous or next track, played at once. */
    private void step(boolean forward) {
        if (service == null || service.getCurrentList() == null) {
            return;
        }
        // Goes through player(), so while casting it is the cast device that changes track.
        PlayerController player = player();
        player.playIndex(forward ? player.getCount() : player.getIndex());
        refresh();
    }

    private void togglePlay() {
        if (service == null) {
            return;
        }
        PlayerController player = player();
        // A track that is still loading counts as not playing, so a tap then calls playOrResume
        // instead of pause; refresh uses the same rule for the icon.
        if (player.isPlaying() && !player.isLoading()) {
            player.pause();
        } else {
            player.playOrResume();
        }
        refresh();
    }

    private boolean moveTrack(int from, int to) {
        AppCategory list = service == null ? null : service.getCurrentList();
        // Positions outside the list return false, which also tells the ItemTouchHelper that the
        // move did not happen.
        if (list == null || from < 0 || to < 0 || from >= list.size() || to >= list.size()) {
            return false;
        }
        // The playing track is remembered before the swap and its new position is passed to the
        // play list afterwards, so it stays current: if track 2 is playing and is dragged from 2
        // to 1, move gets 1.
        MusicTag playing = service.getCurrentItem();
        Collections.swap(list.getItems(), from, to);
        service.getPlayList().move(list.getItems().indexOf(playing));
        // The reordered list is saved at once, after every single swap of a drag.
        AppCategoryStore.getInstance().save(list);
        tracksAdapter.notifyItemMoved(from, to);
        return true;
    }

    /** The saved playlists, the default one first; the one picked is played. */
    private void showPlaylists() {
        // The adapter serves both as the list's data and as its item click listener, and it
        // reports the pick to onSelect.
        PlaylistAdapter adapter = new PlaylistAdapter(this, false);
        adapter.setPlaylistListener(this::onSelect);
        ListView view = new ListView(this);
        view.setAdapter(adapter);
        view.setOnItemClickListener(adapter);
        playlistDialog = new AlertDialog.Builder(this).setTitle(R.string.audio_player_playlists).setView(view).show();
    }

    private void onSelect(AppCategory category) {
        if (playlistDialog != null) {
            playlistDialog.dismiss();
        }
        // The list is played only when setPlayMode accepts it; the screen redraws either way.
        if (service != null && service.setPlayMode(category)) {
            service.playCurrent();
        }
        refresh();
    }

    /** Saves the tracks played as a playlist under the name the user gives, and plays on from it. */
    private void askPlaylistName() {
        if (service == null || service.getCurrentList() == null) {
            return;
        }
        final EditText name = new EditText(this);
        name.setId(R.id.audio_player_playlist_name);
        new AlertDialog.Builder(this).setTitle(R.string.audio_player_save_playlist).setView(name)
                .setPositiveButton(R.string.confirm_ok, (d, w) -> {
                    String text = name.getText().toString().trim();
                    // A blank or spaces-only name saves nothing, though the dialog still closes;
                    // service is checked again because the dialog can outlive the binding.
                    if (TextUtils.isEmpty(text) || service == null) {
                        return;
                    }
                    int track = service.getListSize();
                    List<MusicTag> tracks = service.getCurrentList().getItems();
                    AppCategory saved = AppCategoryStore.getInstance().savePlaylist(text, tracks);
                    service.setPlayMode(saved);
                    service.playNext(track);
                    // The name is remembered as the last playlist used.
                    PopSettings.getInstance().setLastPlaylistName(text);
                    refresh();
                })
                .setNegativeButton(R.string.confirm_cancel, null).show();
    }

    /** The track list panel, the track playing selected; a track tapped there plays. */
    private void showTrackList() {
        if (service == null || service.getCurrentList() == null) {
            return;
        }
        AudioListPanel panel = new AudioListPanel(this, true, (LinearLayout) findViewById(R.id.audio_player_bar));
        // indexOf gives -1 when the current track is not in the list.
        panel.selectItem(getTracks().indexOf(service.getCurrentItem()));
        panel.show();
    }

    /** The tracks of the list played; none before the service is bound. */
    public List<MusicTag> getTracks() {
        AppCategory list = service == null ? null : service.getCurrentList();
        // An empty list stands in while the service is unbound, so callers never receive null.
        return list == null ? new ArrayList<MusicTag>() : list.getItems();
    }

    /** Plays the track at index of the list played. */
    public void playTrack(int index) {
        // Does nothing while the service is unbound.
        if (service != null) {
            service.playIndex(index);
            refresh();
        }
    }

    /** True while the music plays on this phone rather than on a cast device. */
    public boolean isPlayingLocally() {
        return castPlayer == null;
    }

    /** Shows the list, the track and the play state as the service has them. */
    private void refresh() {
        if (service == null || tracksAdapter == null) {
            return;
        }
        tracksAdapter.setPlaybackState(service.getListSize(), service.isPlaying(), service.isShuffle());
        // The adapter is given the list object only when the service has switched lists; otherwise
        // the same list is just redrawn.
        if (tracksAdapter.getPlaylist() != service.getCurrentList()) {
            tracksAdapter.setPlaylist(service.getCurrentList());
        } else {
            tracksAdapter.notifyDataSetChanged();
        }
        titleView.setText(service.getTitle());
        MusicTag tag = service.getCurrentItem();
        // The track line falls back from the tag's title to the file name, and is empty when there
        // is no current track.
        trackView.setText(tag == null ? "" : !TextUtils.isEmpty(tag.title) ? tag.title : PathUtils.getFileName(tag.path));
        artistView.setText(tag == null ? "" : service.getArtist());
        PlayerController player = player();
        // Same rule as togglePlay: the pause icon shows only while playing and not loading, and
        // the content description matches it for screen readers.
        boolean playing = player.isPlaying() && !player.isLoading();
        playButton.setImageResource(playing ? R.drawable.toolbar_pause : R.drawable.toolbar_play);
        playButton.setContentDescription(getString(playing ? R.string.audio_player_pause : R.string.audio_player_play));
    }
}
