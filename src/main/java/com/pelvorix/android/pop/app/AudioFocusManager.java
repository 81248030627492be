/*
 * Requests and releases music audio focus for an AudioPlayerService, and pauses or resumes that
 * service as focus moves. On Android O and later it builds an AudioFocusRequest; older versions
 * use the stream-based calls. The focusLost flag links the callbacks: a loss pauses active
 * playback and sets the flag. A later gain resumes playback only if the flag is still set and the
 * service is playing but paused.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener{
	private AudioManager audioManager;
	// 记录是否失去了音频焦点
	private boolean focusLost = false;
	private AudioPlayerService playerService;
	public AudioFocusManager (Context context, AudioPlayerService service){
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		playerService = service;
	}
	/**
	 * 请求播放音乐的音频焦点
	 */
	public boolean requestFocus(){
		int ret = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AudioAttributes playbackAttributes = new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
			// Delayed gain is accepted, so the system may answer AUDIOFOCUS_REQUEST_DELAYED, which
			// this method reports as false.
			AudioFocusRequest focusRequest =
				new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(playbackAttributes)
					.setAcceptsDelayedFocusGain(true)
					.setOnAudioFocusChangeListener(this)
					.build();
			ret = audioManager.requestAudioFocus(focusRequest);
		} else {
			ret = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
		return ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
	
	/**
	 * 请求放弃播放音乐的音频焦点。
	 */
	public boolean abandonFocus(){
		int ret = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AudioAttributes playbackAttributes = new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
			// A new request with the same attributes and listener is built here, because
			// abandoning focus on O and later takes a request object rather than the listener.
			AudioFocusRequest focusRequest =
				new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(playbackAttributes)
					.setAcceptsDelayedFocusGain(true)
					.setOnAudioFocusChangeListener(this)
					.build();
			ret = audioManager.abandonAudioFocusRequest(focusRequest);
		} else {
			ret = audioManager.abandonAudioFocus(this);
		}
		return ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/** 当音频焦点发生变化时，将回调此方法 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Without a service there is nothing to pause or resume.
		if (playerService == null) {
			return;
		}
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:// 获得焦点后，判断如果之前是失去焦点那么就恢复播放
			if (focusLost && playerService.isPlaying() && playerService.isPaused()) {
				focusLost = false;
				playerService.resume();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS:// 失去焦点了，需要判断当前是否处于播放状态，如果是，则让其暂停
			if (playerService.isPlaying()
					&& !playerService.isPaused()) {
				focusLost = true;
				playerService.pausePlayback(true);// 暂停播放
			}
			break;
		default:
			break;
		}
	}

}
