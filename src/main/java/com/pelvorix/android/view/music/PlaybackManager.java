/*
 * Owns the connection to AudioPlayerService and wraps the bound service in a PlayerController,
 * turning its callbacks into PlaybackListener events for a single listener. attach starts and
 * binds the service. When onServiceConnected runs, restorePlayback either loads pendingPaths into
 * the temp playlist or restores the last saved playlist, then replays the player's state to the
 * listener. Every listener call is skipped when no listener is set or released is true. Several
 * branches depend on AppInfo.oem: for two matching values the service is unbound and rebound
 * around pause and release, and for another the pause and resume receivers are not used.
 */
package com.pelvorix.android.view.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.app.PlayerController;
import com.pelvorix.android.pop.PopSettings;
import com.pelvorix.android.pop.view.AppInfo;

import app.analysis.AppCategory;
import app.analysis.AppCategoryStore;
import app.analysis.MusicTag;
import app.analysis.PlaylistState;

import java.util.List;

public class PlaybackManager {
    private static final String TAG = "b";
    private Context context;
    /**
     * Null until the service connects; cleared on disconnect and, for the matching oem values,
     * when playback is released.
     */
    private PlayerController player = null;
    /**
     * When non-null at connect time, restorePlayback stops playback and loads these paths into the
     * temp playlist.
     */
    private List<String> pendingPaths = null;
    private String currentPath = null;
    private String[] extraPaths = null;;
    /**
     * Set as soon as bindService is called, before the connection arrives, so bind and unbind each
     * run once per cycle.
     */
    private boolean serviceBound = false;
    /**
     * Set by release and never cleared here; once true, no further listener events are delivered.
     */
    private boolean released = false;
    private boolean stopped = false;
    private boolean wasPlaying = false;
    /**
     * savedPosition and savedIndex use -1 for "nothing saved"; pauseReceiver fills both and
     * resumeReceiver consumes them and resets them to -1.
     */
    int savedPosition = -1;
    int savedIndex = -1;
    private PlaybackListener listener = null;
    /**
     * Keeps startService from being called twice; cleared by releasePlayer when it fully stops the
     * player.
     */
    private boolean serviceStarted = false;
    private PlaylistState playlistState = new PlaylistState();
    private Handler handler = new Handler();

    private int playlistIndex = 0;
    private int playlistSize = 0;
    private PopAudioPlayer.PlayerCallback playerListener =
            new PopAudioPlayer.PlayerCallback() {
                @Override
                public void onPlaybackStarted(int track) {
                    if (PlaybackManager.this.listener != null && !PlaybackManager.this.released) {
                        PlaybackManager.this.listener.onPlaybackStarted(track);
                    }
                }

                @Override
                public void onPlaybackStopped(int track) {
                    if (PlaybackManager.this.listener != null && !PlaybackManager.this.released) {
                        PlaybackManager.this.listener.onPlaybackStopped(track);
                    }
                }

                @Override
                public void onPlaybackResumed(int arg0) {
                    if (PlaybackManager.this.listener != null && !PlaybackManager.this.released) {
                        PlaybackManager.this.listener.onPlaybackResumed(arg0);
                    }
                }

                @Override
                public void onPlaybackPrepared(int track) {
                    if (PlaybackManager.this.listener != null && !PlaybackManager.this.released) {
                        PlaybackManager.this.listener.onPlaybackPrepared(track);
                    }
                }

                @Override
                public void onPlaybackCompleted(int track) {
                    if (PlaybackManager.this.listener != null && !PlaybackManager.this.released) {
                        PlaybackManager.this.listener.onPlaybackCompleted(track);
                    }
                }

                @Override
                public void onPlaybackBuffering(int track) {
                    if (PlaybackManager.this.listener != null && !PlaybackManager.this.released) {
                        PlaybackManager.this.listener.onPlaybackBuffering(track);
                    }
                }

                @Override
                public void onPlaybackError(int track) {
                    // Waits one second on the callback thread, then acts only if the player is
                    // neither shuffling nor playing. A list size of -1 stops the player; otherwise
                    // the error is passed on unless the track equals that size.
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {

                    }
                    PlayerController ps = PlaybackManager.this.player;
                    if (ps != null && !ps.isShuffle() && !ps.isPlaying()) {
                        int last = ps.getListSize();
                        if (last == -1) {
                            ps.stop();
                        } else if (last != track && PlaybackManager.this.listener != null && !PlaybackManager.this.released) {
                            PlaybackManager.this.listener.onPlaybackError(track);
                        }
                    }
                }

                @Override
                public void onPlaybackReleased() {
                    // For the two matching oem values the binding and player are dropped, so the
                    // next refreshState sees no player and binds again.
                    if (AppInfo.oem.startsWith("Spreadtrum") || AppInfo.oem.equalsIgnoreCase("Huawei")) {
                        PlaybackManager.this.unbindPlaybackService();
                        PlaybackManager.this.player = null;
                    }

                    if (PlaybackManager.this.listener != null && !PlaybackManager.this.released) {
                        PlaybackManager.this.listener.onPlaybackReleased();
                    }
                }
            };

    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!AppInfo.oem.equalsIgnoreCase("Market") && player != null && player.isPlaying() && player.isLoading()) {
                    boolean isLocalFilePlay = false;
                    AppCategory mpl = player.getCurrentList();
                    // The size check keeps get() inside the list when the index is at or past its
                    // end.
                    if (mpl != null && mpl.getItems().size() > player.getRepeatMode()) {
                        MusicTag tagItem = (MusicTag) mpl.getItems().get(player.getRepeatMode());
                        String playPath = tagItem.path;
                        if (playPath != null && (playPath.startsWith("/") || playPath.startsWith("file:///"))) {
                            isLocalFilePlay = true;
                        }
                    }
                    if (isLocalFilePlay) {
                        // Storing the position and index before stopping lets resumeReceiver
                        // restart the same item at the same point.
                        savedPosition = (int) player.getPosition();
                        savedIndex = player.getRepeatMode();
                        player.showNotification();
                        player.stop();
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    private final BroadcastReceiver resumeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!AppInfo.oem.equalsIgnoreCase("Market")) {
                    // Restores only when both values were saved, then clears them either way so
                    // one saved position is replayed at most once.
                    if (savedIndex != -1 && savedPosition != -1 && player != null) {
                        playTrack(savedIndex, savedPosition);
                    }
                    savedIndex = -1;
                    savedPosition = -1;
                }
            } catch (Exception ex) {
            }
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName arg0) {
            player = null;
        }

        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // A null service leaves player null, and the panel then shows its reset state.
            AudioPlayerService player_service = ((AudioPlayerService.LocalBinder) arg1).getService();
            if (player_service == null) {
                return;
            }
            player = new PlayerController.LocalPlayerController(player_service);
            player.setPaused(false);
            playlistState = player.getPlayList();
            // If release already happened before the connection completed and the oem matches, the
            // new player is torn down and unbound at once instead of being restored.
            if (released && (AppInfo.oem.startsWith("Spreadtrum") || AppInfo.oem.equalsIgnoreCase("Huawei"))) {
                player.setListener(null);
                player.showNotification();
                player.stop();
                player.release();
                unbindPlaybackService();
            } else {
                player.setListener(playerListener);
                // Cleared so that restorePlayback sets it fresh from getTitle.
                currentPath = null;
                restorePlayback();
            }
        }
    };

    public void attach(Context cxt) {
        context = cxt;
        startPlaybackService();
    }

    private void startPlaybackService() {
        if (!serviceStarted) {
            ContextWrapper appContext = new ContextWrapper(context);
            Intent in = new Intent(appContext, AudioPlayerService.class);
            appContext.startService(in);
            serviceStarted = true;
        }
        // Binding is requested on every attach; bindPlaybackService does nothing while already
        // bound.
        bindPlaybackService();
    }

    /**
     * Re-registers playerListener and replays state. Playing and loading reports stopped; playing
     * with shuffle reports prepared; playing otherwise reports completed. Not playing but loading
     * calls playNext on the current index, then reports prepared. Without a player, the matching
     * oem values rebind the service.
     */
    public void refreshState() {
        PlayerController ps = player;
        if (ps != null) {
            ps.setListener(playerListener);
            if (ps.isPlaying()) {
                int track = ps.getRepeatMode();
                if (ps.isLoading()) {
                    if (listener != null && !released) {
                        listener.onPlaybackStopped(track);
                    }
                } else {
                    if (ps.isShuffle()) {
                        if (listener != null && !released) {
                            listener.onPlaybackPrepared(track);
                        }
                    } else {
                        if (listener != null && !released) {
                            listener.onPlaybackCompleted(track);
                        }
                    }
                }
            } else {
                if (ps.isLoading()) {
                    int track = ps.getRepeatMode();
                    ps.playNext(track);
                    if (listener != null && !released) {
                        listener.onPlaybackPrepared(track);
                    }
                }
            }
        } else {
            if (AppInfo.oem.startsWith("Spreadtrum") || AppInfo.oem.equalsIgnoreCase("Huawei")) {
                bindPlaybackService();
            }
        }
    }

    public void pausePlayback() {

        // An actively playing player is marked paused; in any other state the notification is
        // shown and the paused flag is cleared.
        if (player != null && player.isPlaying() && !player.isLoading()) {
            player.setPaused(true);
        } else {

            if (player != null) {
                player.showNotification();
                player.setPaused(false);
            }
        }
    }

    protected void saveStateAndPause() {
        if (player != null) {
            // The isLoading value saved here is what release later checks to decide whether to
            // bind again.
            wasPlaying = player.isLoading();
            if (player.isPlaying() && !wasPlaying) {
                player.hideNotification();
            }
        }
        if (AppInfo.oem.startsWith("Spreadtrum") || AppInfo.oem.equalsIgnoreCase("Huawei")) {
            unbindPlaybackService();
        }

        if (listener != null && !released) {
            listener.onPlaybackPaused();
        }
    }

    /**
     * Detaches the listener first so teardown raises no callbacks. A player that is actively
     * playing or shuffling is only marked paused and left running; otherwise it is stopped and
     * released, and serviceStarted is cleared so the next attach starts the service again.
     */
    private void releasePlayer(PlayerController ps) {
        if (ps == null) {
            return;
        }
        ps.setListener(null);

        if ((ps.isPlaying() && !ps.isLoading()) || ps.isShuffle()) {
            ps.setPaused(true);
        } else {
            ps.showNotification();
            ps.setPaused(false);
            ps.stop();
            ps.release();
            serviceStarted = false;
        }
    }

    protected void release() {
        // Set first, so the onPlaybackPaused call inside saveStateAndPause and all later events
        // are suppressed.
        released = true;

        pausePlayback();
        saveStateAndPause();

        if (player != null) {
            unbindPlaybackService();
        } else {
            if (!AppInfo.oem.startsWith("Spreadtrum") && !AppInfo.oem.equalsIgnoreCase("Huawei")) {
                unbindPlaybackService();
            } else {
                // For the matching oem values with no player, a saved wasPlaying triggers one
                // rebind and is cleared; otherwise the service is unbound.
                if (wasPlaying) {
                    wasPlaying = false;
                    bindPlaybackService();
                } else {
                    unbindPlaybackService();
                }
            }
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // the empty catch absorbs.
        try {
            if (!AppInfo.oem.equalsIgnoreCase("Market")) {
                context.unregisterReceiver(pauseReceiver);
                context.unregisterReceiver(resumeReceiver);
            }
        } catch (Exception ex) {
        }
        // The player reference survives unbinding, so releasePlayer still decides whether to pause
        // it or stop and release it.
        if (player != null) {
            releasePlayer(player);
        }

    }

    public void skipPrevious() {
        if (player != null) {
            if (player.getCurrentList() == null) {
                return;
            }

            boolean mid_prev = false;
            boolean resume = false;
            // resume is true when the player is actively playing or shuffling, and is passed on as
            // the flag for the follow-up request.
            if ((player.isPlaying() && !player.isLoading()) || player.isShuffle()) {
                resume = true;
            }
            // More than 5000 ms into a track restarts it instead of going back: at 12000 ms it
            // seeks to 0, at 3000 ms it stops and requests the getIndex item.
            if (resume && player.getPosition() > 5000) {
                seekToStart();
                mid_prev = true;
            }

            if (!mid_prev) {
                int track = player.getIndex();
                player.stop();

                if (listener != null && !released) {
                    listener.onSeekRequested(track, resume);
                }
            }
        }
    }

    public void seekToStart() {
        player.seekTo(0);
    }

    /**
     * Returns false with no player or no current list. Otherwise it pauses active playback, calls
     * resume while loading, or calls playOrResume in any other state.
     */
    public boolean togglePlayPause() {
        if (player == null) {
            return false;
        }
        if (player.getCurrentList() == null) {
            return false;
        }
        if (player.isPlaying() && !player.isLoading()) {
            player.pause();
        } else {
            if (player.isLoading()) {
                player.resume();
            } else {
                player.playOrResume();
            }
        }
        return true;
    }

    public void skipNext() {
        if (player != null) {
            // Uses getCount as the target index; the flag sent is the inverse of isLoading, so a
            // loading player gets a request with false.
            int track = player.getCount();
            boolean pause = player.isLoading();
            player.stop();
            if (listener != null && !released) {
                listener.onSeekRequested(track, !pause);
            }
        }
    }

    private void bindPlaybackService() {
        if (!serviceBound) {
            // BIND_AUTO_CREATE creates the service if it is not running; the player arrives later
            // through onServiceConnected.
            context.bindService(new Intent(context, AudioPlayerService.class),serviceConnection,
                    Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    private void unbindPlaybackService() {
        if (serviceBound) {
            // The flag is cleared before unbinding, and the IllegalArgumentException from
            // unbinding an unknown connection is ignored.
            serviceBound = false;
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Runs on each service connection to choose the playlist, then tells the listener where
     * playback stands.
     */
    private void restorePlayback() {
        if (pendingPaths != null) {
            player.stop();
            AppCategory mpl = AppCategoryStore.getInstance().getTempPlaylist();
            // A temp playlist with id -1 is cleared and reused; any other id is dropped with
            // setTempPlaylist(null) and a new one is fetched.
            if (mpl.id == -1) {
                mpl.clear();
            } else {
                AppCategoryStore.getInstance().setTempPlaylist(null);
                mpl = AppCategoryStore.getInstance().getTempPlaylist();
            }
            for (int i = 0; i < pendingPaths.size(); i++) {
                String path = pendingPaths.get(i);
                mpl.addPath(path);
            }
            player.setPlayMode(mpl);

            // Caches playlistSize from getVolume and playlistIndex from getPlayMode after the list
            // is set.
            playlistSize = player.getVolume();
            playlistIndex = player.getPlayMode();

            int track = player.getListSize();
            if (listener != null && !released) {
                // Requests the item given by getListSize with the flag set to true.
                listener.onSeekRequested(track, true);
            }
        } else {
            if (player.getCurrentList() != null) {
                playlistSize = player.getVolume();
                playlistIndex = player.getPlayMode();
            } else {
                loadLastPlaylist();
            }
        }
        // Replays state: loading gives stopped then prepared, shuffle gives prepared, plain
        // playback gives prepared then resumed.
        currentPath = player.getTitle();
        if (player.isPlaying()) {
            int track = player.getRepeatMode();
            if (player.isLoading()) {
                if (listener != null && !released) {
                    listener.onPlaybackStopped(track);
                    listener.onPlaybackPrepared(track);
                }
            } else {
                if (player.isShuffle()) {
                    if (listener != null && !released) {
                        listener.onPlaybackPrepared(track);
                    }
                } else {
                    if (listener != null && !released) {
                        listener.onPlaybackPrepared(track);
                        listener.onPlaybackResumed(track);
                    }
                }
            }
        } else {
            if (player.getCurrentList() != null && !player.getCurrentList().getItems().isEmpty()) {
                int track = player.getRepeatMode();
                // An index of -1 is mapped to 0, so a stopped but non-empty list reports its first
                // item.
                if (track == -1) {
                    track = 0;
                }
                if (listener != null && !released) {
                    listener.onPlaybackStopped(track);
                    listener.onPlaybackPrepared(track);
                }
            }
        }
    }

    /**
     * Finds the playlist whose name matches the saved name, falling back to the default playlist,
     * and hands it to the player. The saved music path then selects the track: with items a, b, c
     * and saved path b, track is 1, and it stays 0 when there is no match. Any exception is
     * printed and stops the load.
     */
    public void loadLastPlaylist() {
        try {
            PopSettings config = PopSettings.getInstance();
            AppCategoryStore ms = AppCategoryStore.getInstance();
            AppCategory mpl = null;
            int track = 0;
            String listId = config.getLastPlaylistName();
            if (!TextUtils.isEmpty(listId)) {
                List<AppCategory> mpls = ms.getAllPlaylists();
                if (mpls != null) {
                    for (AppCategory item : mpls) {
                        if (item.getName().equals(listId)) {
                            mpl = item;
                            break;
                        }
                    }
                }
            }
            if (mpl == null) {
                mpl = ms.getDefaultPlaylist();
            }
            if (player != null) {
                player.setPlayMode(mpl);
            }
            String lastTag = config.getLastMusicPath();
            if (!TextUtils.isEmpty(lastTag)) {
                int i = 0;
                for (MusicTag rst : mpl.getItems()) {
                    if (rst.path.equals(lastTag)) {
                        track = i;
                        break;
                    }
                    i += 1;
                }
            }
            if (listener != null && !released) {
                listener.onSeekRequested(track, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public PlayerController getPlayer() {
        return player;
    }

    public void setListener(PlaybackListener l) {
        listener = l;
    }

    /**
     * playIndex, seekTo and pause run on a new thread, while the listener is told about the track
     * and position at once, without waiting for that thread.
     */
    private void playTrack(final int index, final int position) {
        if (player != null) {
            new Thread() {
                public void run() {
                    try {
                        player.playIndex(index);
                        player.seekTo(position);
                        player.pause();
                    } catch (Exception ex) {
                    }
                }
            }.start();
        }

        if (listener != null && !released) {
            listener.onTrackChanged(index, position);
        }
    }

    /**
     * Adds track-changed, seek-requested and paused events to the player callback, with an empty
     * default for onPlaybackReleased.
     */
    public static abstract class PlaybackListener implements PopAudioPlayer.PlayerCallback {
        public abstract void onTrackChanged(int track, int position);

        public abstract void onSeekRequested(int track, boolean pauseWhenPrepared);

        public abstract void onPlaybackPaused();

        @Override
        public void onPlaybackReleased() {
        }
    }
}
