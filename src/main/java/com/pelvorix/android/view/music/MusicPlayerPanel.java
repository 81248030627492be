/*
 * Hosts a bottom MusicPlayerView inside a grid page and keeps it in step with a PlaybackManager
 * that binds to the audio service. Playback events arrive through playbackListener, which
 * refreshes the view's title, author and play state. Meanwhile progressUpdater polls the player
 * every 500 ms on the panel's Handler and repaints the progress ring. initViews creates the
 * manager, onResume installs the listener and starts polling, onPause releases the manager, and
 * onStop pauses playback and stops polling. Play, previous and next taps from the view are
 * forwarded to the manager.
 */
package com.pelvorix.android.view.music;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvorix.android.pop.app.PlayerController;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.view.BaseViewPage;
import com.file.android.filemanaget.R;

import app.analysis.DirectoryState;
import app.analysis.FeedbackPrompts;
import app.analysis.MusicTag;

public class MusicPlayerPanel extends BaseViewPage implements MusicPlayerView.OnPlayerViewListener {
    private MusicPlayerView playerView;
    /**
     * Bound to the looper of the thread that constructs the panel; progressUpdater and every
     * reschedule run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until initViews runs, which is why the lifecycle and button handlers check it
     * before use.
     */
    private PlaybackManager playbackManager;
    /**
     * Receives the manager's events only after onResume registers it, and mostly reacts by
     * re-reading player state rather than trusting the event arguments.
     */
    private PlaybackManager.PlaybackListener playbackListener = new PlaybackManager.PlaybackListener() {
        @Override
        public void onPlaybackStarted(int track) {
            // Starting a track stops polling; polling is restarted only by the resumed event or
            // the next onResume.
            stopProgressUpdates();
        }

        @Override
        public void onPlaybackStopped(int track) {
        }

        @Override
        public void onPlaybackPaused() {
            stopProgressUpdates();
        }

        @Override
        public void onPlaybackResumed(int track) {
            refreshPlayerView();
            startProgressUpdates();
        }

        @Override
        public void onPlaybackPrepared(int track) {
            refreshPlayerView();
        }

        @Override
        public void onPlaybackCompleted(int track) {
            refreshPlayerView();
        }

        @Override
        public void onPlaybackBuffering(int track) {
            // Buffering fills the ring completely by passing equal current and duration (100 of
            // 100 gives 360 degrees).
            playerView.setProgress(100, 100);
        }

        @Override
        public void onPlaybackError(int track) {
        }

        @Override
        public void onTrackChanged(int position, int first) {
            if (playbackManager.getPlayer() != null) {
                playerView.setProgress(first, playbackManager.getPlayer().getDuration());
            }
        }

        @Override
        public void onSeekRequested(int position, boolean pauseWhenPrepared) {
            if (playbackManager.getPlayer() != null) {
                playbackManager.getPlayer().playNext(position);
                if (pauseWhenPrepared) {
                    playbackManager.getPlayer().playCurrent();
                }
            }
        }
    };

    /**
     * Reposts itself at the end of each run, so once started it keeps ticking every 500 ms until
     * stopProgressUpdates removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playbackManager.getPlayer() != null) {
                if (playbackManager.getPlayer().isPlaying()) {
                    long duration = playbackManager.getPlayer().getDuration();
                    // A duration of zero or less means the length is not known yet;
                    // MusicProgressView turns it into an empty ring.
                    if (duration <= 0) {
                        playerView.setProgress(0, duration);
                    } else {
                        long position = playbackManager.getPlayer().getPosition();
                        // Clamps an overshoot, e.g. position 185000 with duration 180000 becomes
                        // 180000 and draws a full circle.
                        if (position > duration) {
                            position = duration;
                        }
                        playerView.setProgress(position, duration);
                    }
                } else {
                    // When nothing is playing the ring is emptied (0 of 1000) and the view
                    // switches to its paused state.
                    playerView.setProgress(0, 1000);
                    playerView.setPlaying(false);
                }
            } else {
                playerView.reset();
            }
            // Reschedules even when there is no player, so the view keeps being reset until
            // polling is stopped.
            startProgressUpdates();
        }
    };

    public MusicPlayerPanel(Activity activity, DirectoryState directoryState,
                            BaseFileGridViewWrapper.FileListListener flistener) {
        super(activity, directoryState, flistener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_gridview_wrapper_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        playerView = (MusicPlayerView) findView(R.id.bottom_player_view);
        playerView.setOnPlayerViewListener(this);

        playbackManager = new PlaybackManager();
        // Starts and binds the service; the player only becomes available later, when the service
        // connection callback runs.
        playbackManager.attach(getContext());

    }

    @Override
    public void onResume() {
        super.onResume();
        if (playbackManager != null) {
            // refreshState replays the current player state through this listener, so the view
            // catches up with playback that changed while the panel was hidden.
            playbackManager.setListener(playbackListener);
            playbackManager.refreshState();
            startProgressUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playbackManager != null) {
            // Releasing unbinds the service and unregisters the manager's receivers before the
            // exit prompt is shown.
            playbackManager.release();
        }
        FeedbackPrompts.promptExitMusicWindow(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playbackManager != null) {
            playbackManager.pausePlayback();
        }
        stopProgressUpdates();
    }

    @Override
    public void onPlayPause() {
        if (playbackManager != null) {
            playbackManager.togglePlayPause();
            PlayerController player = playbackManager.getPlayer();
            if (player != null) {
                // Reads the state back after toggling and shows playing only when the player is
                // playing and not loading.
                playerView.setPlaying(player.isPlaying() && !player.isLoading());
            } else {
                playerView.setPlaying(false);
            }
        }
    }

    @Override
    public void onPrevious() {
        if (playbackManager != null) {
            playbackManager.skipPrevious();
        }
    }

    @Override
    public void onNext() {
        if (playbackManager != null) {
            playbackManager.skipNext();
        }
    }

    /**
     * Fixed 500 ms delay between progress polls.
     */
    private void startProgressUpdates() {
        scheduleProgressUpdate(500);
    }

    private void scheduleProgressUpdate(int delay) {
        // Removing first keeps at most one pending progressUpdater, so repeated starts never stack
        // extra ticks.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, delay);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    private void refreshPlayerView() {
        // May run from a posted runnable after teardown, so missing context or view ends the
        // refresh quietly.
        if (context == null || playerView == null) {
            return;
        }
        if (playbackManager == null || playbackManager.getPlayer() == null) {
            playerView.reset();
            return;
        }
        PlayerController player = playbackManager.getPlayer();
        playerView.setPlaying(player.isPlaying() && !player.isLoading());

        final MusicTag track = player.getCurrentItem();
        String artist = player.getArtist();
        String album = null;
        String path = "";

        // The album is shown only once the tag is loaded; until then the author text stays empty.
        if (track != null) {
            path = track.path;
            if (track.isTagLoaded()) {
                album = player.getAlbum();
            } else {
                // The tag is loaded off the UI thread, then the track is compared with the
                // player's current item so a slow load for an old track does not trigger a refresh
                // for a newer one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            track.loadTag();
                            if (playbackManager.getPlayer() != null && track == playbackManager.getPlayer().getCurrentItem() && track.isTagLoaded()) {
                                if(context != null){
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshPlayerView();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            playerView.reset();
        }

        // Without an artist the title falls back to the file name that PathUtils takes from the
        // path; with no track the path is empty.
        String displayName = TextUtils.isEmpty(artist) ? PathUtils.getFileName(path) : artist;
        String author = TextUtils.isEmpty(album) ? "" : album;
        playerView.setName(displayName);
        playerView.setAuthor(author);
        playerView.setMusicPath(path);
    }
}
