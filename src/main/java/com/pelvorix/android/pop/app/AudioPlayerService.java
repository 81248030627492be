/*
 * Drives one MediaPlayer for callers bound through LocalBinder. playCurrent resets it, sets the
 * track's path and prepares it in the background. onPrepared then takes audio focus and starts it,
 * and onCompletion moves the PlayListController to the next track, playing it or stopping at the
 * end. The three state flags are set together in playCurrent, stop and onError, and the methods
 * that touch the player are synchronized on the service so callbacks and bound callers see them in
 * step. Playlist queries are handed to the controller.
 */
package com.pelvorix.android.pop.app;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.PopSettings;
import com.pelvorix.android.ui.notification.PlayerNotification;
import com.pelvorix.android.util.PathUtils;

import app.analysis.AppCategory;
import app.analysis.AppCategoryStore;
import app.analysis.MusicTag;
import app.analysis.PlayListController;

import java.util.List;

/**
 * Plays the music of the current playlist through Android's MediaPlayer, one track after another,
 * for the player screen and the music page, which bind it. A session runs from the first play
 * until stop: isPlaying is true for it, isPaused while it is paused, isShuffle while a track is
 * being prepared. Each track played is noted as the last one (PopSettings), with its list.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final IBinder binder = new LocalBinder();
    /**
     * Replaced whole by setPlayList; every list query below reads whichever controller is current
     * at the time.
     */
    private PlayListController playList = new PlayListController();
    private PopAudioPlayer.PlayerListener listener;
    /**
     * Made on the first playCurrent and dropped by release, so a null player means nothing has
     * been played since.
     */
    private MediaPlayer player;
    private AudioFocusManager focusManager;
    private boolean playing;
    private boolean paused;
    private boolean preparing;
    /**
     * True until a screen calls setPaused(false), so a track started while no screen is shown gets
     * the notification.
     */
    private boolean inBackground = true;

    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        focusManager = new AudioFocusManager(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after it has been killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Frees the MediaPlayer and tells the listener.
        release();
        super.onDestroy();
    }

    public void setListener(PopAudioPlayer.PlayerListener l) {
        listener = l;
    }

    public PlayListController getPlayList() {
        return playList;
    }

    public void setPlayList(PlayListController controller) {
        playList = controller;
    }

    /** Plays category from its first track on the next play; false when it is null. */
    public boolean setPlayMode(AppCategory category) {
        // Nothing is stored when the controller refuses the list, so the shared current category
        // stays as it was.
        if (!playList.setCurrentList(category)) {
            return false;
        }
        AppCategoryStore.getInstance().setCurrentCategory(category);
        return true;
    }

    public AppCategory getCurrentList() {
        return playList.getCurrentList();
    }

    public void addToPlayList(List<MusicTag> tracks) {
        playList.addItems(tracks);
    }

    public void removeFromPlayList(List<String> paths) {
        playList.removeItems(paths);
    }

    /** The name of the list played, or the name its string resource gives. */
    public String getTitle() {
        AppCategory list = playList.getCurrentList();
        if (list == null) {
            return null;
        }
        // A name set on the list wins; otherwise getDefaultName is used.
        return list.getName() != null ? list.getName() : list.getDefaultName();
    }

    public int getRepeatMode() {
        return playList.getRepeatMode();
    }

    public int getListSize() {
        return playList.getListSize();
    }

    public int getPlayMode() {
        return playList.getPlayMode();
    }

    public int getVolume() {
        return playList.getVolume();
    }

    public int getCount() {
        return playList.getCount();
    }

    public int getIndex() {
        return playList.getIndex();
    }

    public void setRepeatMode(int mode) {
        playList.setRepeatMode(mode);
    }

    public void setShuffleMode(int mode) {
        playList.setShuffleMode(mode);
    }

    public MusicTag getCurrentItem() {
        return playList.getCurrentItem();
    }

    public String getArtist() {
        MusicTag tag = getCurrentItem();
        if (tag == null) {
            return null;
        }
        // A null or empty artist shows the file name that PathUtils.getFileName gives for the
        // path.
        return tag.artist == null || tag.artist.isEmpty() ? PathUtils.getFileName(tag.path) : tag.artist;
    }

    public String getAlbum() {
        MusicTag tag = getCurrentItem();
        if (tag == null) {
            return null;
        }
        // Only a null album gets the unknown text; an empty album is returned as it is.
        return tag.album == null ? getString(R.string.audio_player_artist_unknown) : tag.album;
    }

    public Bitmap getAlbumArt() {
        MusicTag tag = getCurrentItem();
        Bitmap art = tag == null ? null : tag.loadAlbumArt(this);
        // The default picture is decoded from the resources again on each call for a track without
        // art.
        return art != null ? art : BitmapFactory.decodeResource(getResources(), R.drawable.music_player_default_bg);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isShuffle() {
        return preparing;
    }

    public long getPosition() {
        // The player is read only after preparation has finished; before that, and outside a
        // session, 0 is returned.
        return player != null && playing && !preparing ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null && playing && !preparing ? player.getDuration() : 0;
    }

    /** Makes position index current without playing it. */
    public boolean playNext(int index) {
        // An invalid index leaves the current position unchanged.
        if (!playList.isValidIndex(index)) {
            return false;
        }
        playList.move(index);
        return true;
    }

    public boolean playIndex(int index) {
        // The && skips playCurrent when the index is invalid.
        return playNext(index) && playCurrent();
    }

    /** Starts the current track from its beginning; false when the list has none. */
    public synchronized boolean playCurrent() {
        MusicTag tag = playList.getCurrentItem();
        if (tag == null) {
            return false;
        }
        // The service itself is the prepared, completion and error listener of the player.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        int track = playList.getListSize();
        // reset returns the player to the idle state that setDataSource needs, whatever the last
        // track left it in.
        player.reset();
        // The flags are set before preparing, so isShuffle is true and getPosition returns 0 until
        // onPrepared runs.
        playing = true;
        paused = false;
        preparing = true;
        AppCategory list = playList.getCurrentList();
        // A list with an id above 0 is saved by its name; any other list is saved as "", which
        // PopSettings keeps for the default list.
        PopSettings.getInstance().setLastPlaylistName(list.id > 0 ? list.getName() : "");
        PopSettings.getInstance().setLastMusicPath(tag.path);
        // The listener hears about the start before preparation begins.
        if (listener != null) {
            listener.onPlaybackStarted(track);
        }
        try {
            player.setDataSource(tag.path);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad path or a failed prepare call goes through onError, which clears the flags and
            // tells the listener; the method still returns true.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        return true;
    }

    /** Resumes a paused track, else plays the current one. */
    public boolean playOrResume() {
        // Only a paused session resumes; a call while a track is playing starts it again from the
        // beginning.
        if (playing && paused) {
            resume();
            return true;
        }
        return playCurrent();
    }

    public synchronized void pause() {
        // Nothing happens while preparing, when already paused, or outside a session.
        if (player != null && playing && !preparing && !paused) {
            player.pause();
            paused = true;
            if (listener != null) {
                // A pause reaches the listener as onPlaybackStopped; resume reports
                // onPlaybackResumed.
                listener.onPlaybackStopped(playList.getListSize());
            }
        }
    }

    /** Pauses for a while another app holds the sound (see AudioFocusManager). */
    public void pausePlayback(boolean transientLoss) {
        pause();
    }

    public synchronized void resume() {
        // Only a session that is paused resumes; this method never starts a new track.
        if (player != null && playing && paused) {
            focusManager.requestFocus();
            player.start();
            paused = false;
            if (listener != null) {
                listener.onPlaybackResumed(playList.getListSize());
            }
        }
    }

    public synchronized void stop() {
        // The player is stopped only during a session, but the flags, focus and notification are
        // cleared on every call.
        if (player != null && playing) {
            player.stop();
            player.reset();
        }
        // Captured before the flags are cleared, so the listener is told only when a session
        // really ended and not on a repeated stop.
        boolean wasPlaying = playing;
        playing = false;
        paused = false;
        preparing = false;
        focusManager.abandonFocus();
        hideNotification();
        if (wasPlaying && listener != null) {
            listener.onPlaybackStopped(playList.getListSize());
        }
    }

    public synchronized void seekTo(int position) {
        if (player != null && playing && !preparing) {
            player.seekTo(position);
        }
    }

    /** Set while the player's screen is away (true); the notification then stands for it. */
    public void setPaused(boolean inBackground) {
        this.inBackground = inBackground;
        // Example: setPaused(true) while idle hides the notification, because it shows only during
        // a session.
        if (inBackground && playing) {
            showNotification();
        } else {
            hideNotification();
        }
    }

    public void showNotification() {
        PlayerNotification.getInstance().show();
    }

    public void hideNotification() {
        PlayerNotification.getInstance().hide();
    }

    public synchronized void release() {
        // stop runs first, so the flags and focus are cleared before the player is freed; setting
        // player to null lets a later playCurrent make a new one.
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
        if (listener != null) {
            listener.onPlaybackReleased();
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        // Cleared first, so getPosition and getDuration read the player from here on.
        preparing = false;
        int track = playList.getListSize();
        if (listener != null) {
            listener.onPlaybackPrepared(track);
        }
        // Focus is requested before each track starts.
        focusManager.requestFocus();
        mp.start();
        if (inBackground) {
            showNotification();
        }
        if (listener != null) {
            listener.onPlaybackResumed(track);
        }
    }

    /** A track that ends is followed by the next one, until a list that does not repeat ends. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onPlaybackCompleted(playList.getListSize());
        }
        // When the controller has no next track, the session ends through stop, which also hides
        // the notification and gives up focus.
        if (playList.moveToNext()) {
            playCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        int track = playList.getListSize();
        playing = false;
        paused = false;
        preparing = false;
        if (listener != null) {
            listener.onPlaybackError(track);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and move to the next track. The player is not reset here; the next
        // playCurrent resets it.
        return true;
    }
}
