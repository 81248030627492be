/*
 * Defines one control surface for audio playback, with two implementations a caller can swap.
 * CastPlayerController drives a ChromeCastManager session: it reads positions and states from the
 * cast manager and track data from a PlayListController it holds. LocalPlayerController forwards
 * each call to an AudioPlayerService. Listeners, notifications and playlist changes go through the
 * same methods whichever backend is active.
 */
package com.pelvorix.android.pop.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.notification.PlayerNotification;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.chromecast.ChromeCastManager;
import com.file.android.filemanaget.R;

import app.analysis.AppCategory;
import app.analysis.MusicTag;
import app.analysis.PlayListController;

import java.util.List;

public abstract class PlayerController {
	public abstract void setListener(PopAudioPlayer.PlayerListener listener);
	
	/**
	 * Return the position of the track that comes next.
	 */
	public abstract int getCount();
	
	public abstract boolean isPlaying();
	
	public abstract boolean isLoading();
	
	public abstract String getTitle();

	public abstract int getIndex();
	
	public abstract long getDuration();
	
	public abstract long getPosition();

	public abstract void seekTo(long pos);

	public abstract AppCategory getCurrentList();
	
	public abstract void addToPlayList(List<MusicTag> paths);
	
	public abstract int getListSize();
	
	public abstract void setRepeatMode(int mode);
	public abstract int getRepeatMode();

	public abstract void setShuffleMode(int mode);
	public abstract boolean isShuffle();

	public abstract int getPlayMode();
	public abstract boolean setPlayMode(AppCategory mode);
	
	public abstract int getVolume();
	
	public abstract void setPaused(boolean paused);
	
	public abstract MusicTag getCurrentItem();
	public abstract String getArtist();
	public abstract String getAlbum();
	
	public abstract boolean playOrResume();
	public abstract void pause();
	public abstract void resume();
	public abstract void stop();
	
	public abstract Bitmap getAlbumArt();
	
	public abstract boolean playCurrent();
	public abstract boolean playNext(int dir);
	public abstract boolean playIndex(int index);

	public abstract void removeFromPlayList(List<String> paths);

	public abstract void showNotification();
	public abstract void hideNotification();

	public abstract void release();

	public abstract PlayListController getPlayList();

	/**
	 * Cast backend: playback commands go to the ChromeCastManager singleton, while titles, indexes
	 * and tags come from the playlist field.
	 */
	public static class CastPlayerController extends PlayerController {
		protected PopAudioPlayer.PlayerListener playbackListener = null;

		/**
		 * Written only by setPaused, which uses it to choose between showing and hiding the
		 * notification.
		 */
		protected boolean paused = false;

		protected ChromeCastManager castManager = ChromeCastManager.getInstance();
		/**
		 * Taken from the cast manager when the instance is built; setPlayList replaces it, and
		 * most methods below assume it is non-null.
		 */
		protected PlayListController playList = castManager.getCurrentPlayListController();

		public void setPlayList(PlayListController pl) {
			playList = pl;
		}

		@Override
		public long getPosition() {
			return castManager.getMediaStreamPosition();
		}

		@Override
		public boolean isShuffle() {
			return false;
		}

		/**
		 * Any state other than 0 or 1 counts as playing, so the loading state 3 also reports true.
		 */
		@Override
		public boolean isPlaying() {
			// media player states: 0 unknown, 1 idle
			return castManager.getMediaPlayerState() != 1
				&& castManager.getMediaPlayerState() != 0;
		}

		@Override
		public boolean isLoading() {
			// State 3 is treated as loading, and playCurrent uses the same value to decide between
			// resuming and loading.
			return castManager.getMediaPlayerState() == 3;
		}

		@Override
		public String getTitle() {
			try {
				// Any null along this chain, including a missing playlist or current list, ends in
				// the catch below and returns null.
				String title = playList.getCurrentList().getTitle();
				if (title == null) {
					int id = playList.getCurrentList().getTitleResId();
					// -1 marks a list with no title resource, so the title stays null.
					if (id != -1) {
						title = FexApplication.getInstance().getString(id);
					}
				}
				return title;
			} catch (NullPointerException e) {
				return null;
			}
		}

		@Override
		public AppCategory getCurrentList() {
			return playList.getCurrentList();
		}

		@Override
		public void addToPlayList(List<MusicTag> list) {
			playList.addItems(list);
		}

		@Override
		public int getListSize() {
			return playList.getListSize();
		}

		@Override
		public int getCount() {
			return playList.getCount();
		}

		@Override
		public int getIndex() {
			return playList.getIndex();
		}

		@Override
		public int getRepeatMode() {
			return playList.getRepeatMode();
		}

		@Override
		public long getDuration() {
			return castManager.getMediaStreamDuration();	
		}

		@Override
		public void showNotification() {
			PlayerNotification.getInstance().show();
		}

		@Override
		public void hideNotification() {
			PlayerNotification.getInstance().hide();
		}

		@Override
		public boolean playCurrent() {
            String file = playList.getCurrentItem().path;
			// In state 3 the media already loaded is simply resumed. In any other state the
			// current item is loaded anew with its stream URL, its file name, a MIME type guessed
			// from the file name, and the playlist.
			if (castManager.getMediaPlayerState() != 3) {
				castManager.loadMedia(file, PathUtils.getStreamUrl(file, true),
					PathUtils.getFileName(file), FileTypeUtils.getMimeType(PathUtils.getFileName(file)), playList);
			} else {
				castManager.mediaPlay();
			}

			// Reports true whether or not the cast call succeeds.
			return true;
		}

		@Override
		public boolean playIndex(int index) {
			// An out-of-range index returns false and leaves the playlist untouched.
			if (!playList.isValidIndex(index))
				return false;

			// The index is selected and moved to before the current item is read, so the item
			// loaded is the one at that index.
			playList.select(index, true);
			playList.move(index);
			String file = playList.getCurrentItem().path;
			castManager.loadMedia(file, PathUtils.getStreamUrl(file, true),
				PathUtils.getFileName(file), FileTypeUtils.getMimeType(PathUtils.getFileName(file)), playList);

			return true;
		}

		@Override
		public void resume() {
			castManager.mediaPlay();
		}

		@Override
		public void stop() {
		}

		@Override
		public void seekTo(long millis) {
			castManager.mediaSeek(millis);
		}

		@Override
		public void setListener(PopAudioPlayer.PlayerListener listener) {
			playbackListener = listener;
		}

		@Override
		public void setPaused(boolean paused) {
			this.paused = paused;
			// Unpausing shows the player notification; pausing hides it.
			if (!this.paused)
				showNotification();
			else
				hideNotification();
		}

		@Override
		public boolean setPlayMode(AppCategory category) {
			return playList.setCurrentList(category);
		}

		@Override
		public int getPlayMode() {
			return playList.getPlayMode();
		}

		@Override
		public int getVolume() {
			return playList.getVolume();
		}

		@Override
		public boolean playOrResume() {
			// Takes the same path as playCurrent, so a session in state 3 resumes and any other
			// state loads the current item.
			return playCurrent();
		}

		@Override
		public void pause() {
			castManager.mediaPause();
		}

		@Override
		public MusicTag getCurrentItem() {
			return playList.getCurrentItem();
		}

		@Override
		public String getAlbum() {
			// A missing or empty list gives null before the current item is read.
			if (getCurrentList() == null || playList.size() == 0)
				return null;
			String album = playList.getCurrentItem().album;
			if (album == null)
				return FexApplication.getInstance().getString(R.string.audio_player_artist_unknown);
			return album;
		}

		@Override
		public String getArtist() {
			if (getCurrentList() == null || playList.size() == 0)
				return null;

			// could be null value.
			String artist = playList.getCurrentItem().artist;
			if (artist == null || "".equals(artist)) {
				// extract file name from full path.
				return PathUtils.getFileName(playList.getCurrentItem().path);
			} else
				return artist;
		}

		@Override
		public
		Bitmap getAlbumArt() {
			// The current track's art is preferred; the bundled default drawable is decoded when
			// it is null, which includes the case of an empty list.
			Bitmap defaultBitmap = getCurrentArt();
			if (defaultBitmap == null)
				defaultBitmap = BitmapFactory.decodeResource(FexApplication.getInstance().getResources(), R.drawable.music_player_default_bg);
			
			return defaultBitmap;
		}

		/**
		 * Art is loaded with the application context, and loading is skipped for a missing or
		 * empty list.
		 */
		public Bitmap getCurrentArt() {
			if (getCurrentList() == null || playList.size() == 0)
				return null;
			return playList.getCurrentItem().loadAlbumArt(FexApplication.getInstance());
		}

		@Override
		public void setShuffleMode(int newMode) {
			playList.setShuffleMode(newMode);
		}

		@Override
		public void setRepeatMode(int newMode) {
			playList.setRepeatMode(newMode);
		}

		@Override
		public boolean playNext(int dir) {
			// When the playlist reports it cannot move, nothing changes and false is returned.
			if (!playList.canMove()) {
				return false;
			}

			// A negative direction first calls rewind, and then move(dir) applies the direction
			// itself.
			if (dir < 0)
				playList.rewind();
			playList.move(dir);

			// An empty list after moving is announced to the listener as index -1. Either way the
			// method returns true and loads nothing onto the cast device.
			if (playList.size() == 0) {
				if (playbackListener != null)
					playbackListener.onIndexChanged(-1);
				return true;
			}

			return true;
		}

		@Override
		public void removeFromPlayList(List<String> list) {
			playList.removeItems(list);
		}

		@Override
		public PlayListController getPlayList() {
			return playList;
		}

		@Override
		public void release(){
		}
	}

	/**
	 * Local backend: every method hands the call to the AudioPlayerService given at construction,
	 * so the behaviour lives in that service.
	 */
	public static class LocalPlayerController extends PlayerController {
		private AudioPlayerService service;

		public LocalPlayerController(AudioPlayerService service) {
			this.service = service;
		}

		@Override
		public long getPosition() {
			return service.getPosition();
		}

		@Override
		public boolean isShuffle() {
			return service.isShuffle();
		}

		@Override
		public boolean isPlaying() {
			return service.isPlaying();
		}

		@Override
		public boolean isLoading() {
			return service.isPaused();
		}

		@Override
		public String getTitle() {
			return service.getTitle();
		}

		@Override
		public AppCategory getCurrentList() {
			return service.getCurrentList();
		}

		@Override
		public void addToPlayList(List<MusicTag> list) {
			service.addToPlayList(list);
		}

		@Override
		public int getListSize() {
			return service.getListSize();
		}

		@Override
		public int getCount() {
			return service.getCount();
		}

		@Override
		public int getIndex() {
			return service.getIndex();
		}

		@Override
		public int getRepeatMode() {
			return service.getRepeatMode();
		}

		@Override
		public long getDuration() {
			return service.getDuration();
		}

		@Override
		public void showNotification() {
			service.showNotification();
		}

		@Override
		public void hideNotification() {
			service.hideNotification();
		}

		@Override
		public boolean playCurrent() {
			return service.playCurrent();
		}

		@Override
		public boolean playIndex(int index) {
			return service.playIndex(index);
		}

		@Override
		public void resume() {
			service.resume();
		}

		@Override
		public void stop() {
			service.stop();
		}

		@Override
		public void seekTo(long millis) {
			// The long position is cast to int for the service call, so only values within int
			// range pass through unchanged.
			service.seekTo((int)millis);
		}

		@Override
		public void setListener(PopAudioPlayer.PlayerListener listener) {
			service.setListener(listener);
		}

		@Override
		public void setPaused(boolean paused) {
			service.setPaused(paused);
		}

		@Override
		public boolean setPlayMode(AppCategory category) {
			return service.setPlayMode(category);
		}

		@Override
		public int getPlayMode() {
			return service.getPlayMode();
		}

		@Override
		public int getVolume() {
			return service.getVolume();
		}

		@Override
		public boolean playOrResume() {
			return service.playOrResume();
		}

		@Override
		public void pause() {
			service.pause();
		}

		@Override
		public MusicTag getCurrentItem() {
			return service.getCurrentItem();
		}

		@Override
		public String getAlbum() {
			return service.getAlbum();
		}

		@Override
		public String getArtist() {
			return service.getArtist();
		}

		@Override
		public Bitmap getAlbumArt() {
			return service.getAlbumArt();
		}

		@Override
		public void setShuffleMode(int newMode) {
			service.setShuffleMode(newMode);
		}

		@Override
		public void setRepeatMode(int newMode) {
			service.setRepeatMode(newMode);
		}

		@Override
		public boolean playNext(int dir) {
			return service.playNext(dir);
		}

		@Override
		public void removeFromPlayList(List<String> list) {
			service.removeFromPlayList(list);
		}

		@Override
		public void release(){
			service.release();
		}

		@Override
		public PlayListController getPlayList() {
			return service.getPlayList();
		}

		/**
		 * Not part of the abstract contract; replaces the playlist inside the service.
		 */
		public void setPlayList(PlayListController playList) {
			service.setPlayList(playList);
		}
	}
}
