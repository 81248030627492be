/*
 * Media playback controls shown in their own application-panel window laid over an anchor view.
 * setAnchorView inflates the controller layout and binds its buttons, seek bar and time labels.
 * showWithTimeout adds the window's decor view to the WindowManager at the spot computed by
 * updateWindowLayout and schedules a hide. A Handler runs the refresh loop: message 2 updates
 * progress and re-posts itself near the next whole second while playing. Touches, keys and clicks
 * drive the MediaPlayerControl from setMediaPlayer, which must be set before the controls are
 * shown or receive keys.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.file.android.filemanaget.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoControls extends FrameLayout {

	private MediaController.MediaPlayerControl mediaPlayer;
	private ImageButton pauseButton;
	private WindowManager windowManager;
	private ProgressBar progressBar;
	private WindowManager.LayoutParams layoutParams;
	private View decorView;
	private Window window;
	private View controllerView;
	private View anchorView;
	private Context context;
	/**
	 * True only after addView of the decor view succeeds and until hide removes it; the refresh
	 * loop and the layout listener both check it.
	 */
	private boolean showing;

	private TextView totalTimeView;

	private TextView currentTimeView;

	/**
	 * formatter writes into formatBuilder, which formatTime empties before each use so one pair
	 * serves both time labels.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;

	/**
	 * Set while the user drags the seek bar; updateProgress then returns 0 and the refresh loop
	 * stops, so timed updates don't move the thumb under the finger.
	 */
	private boolean userSeeking;

	private boolean customButtons = false;
	private boolean showSkipButtons;
	private boolean showSeekButtons;
	private CharSequence playDescription;
	private CharSequence pauseDescription;

	private ImageButton rewButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private ImageButton ffwdButton;

	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;

	private Drawable pauseDrawable;
	private Drawable playDrawable;

	/**
	 * Whenever the anchor moves or resizes, the panel position is recomputed, and the new params
	 * are pushed to the WindowManager only if the panel is on screen.
	 */
	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View view, int i, int i1, int i2, int i3,
				int i4, int i5, int i6, int i7) {

			updateWindowLayout();

			if (showing)
				windowManager.updateViewLayout(decorView, layoutParams);
		}
	};

	@Override
	public void onFinishInflate() {
		// Rebinds only when a controller view already exists, since binding needs the inflated
		// controller layout.
		if (controllerView != null)
			bindViews(controllerView);
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// A press on the decor view while showing hides the controls; returning false lets the
			// event continue to its normal handling.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && showing)
				hide();
			return false;
		}
	};

	// Message 1 hides the controls, message 2 refreshes the progress while playing.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hide();
				break;
			case 2:
				int pos = updateProgress();
				// The loop keeps itself going only while not seeking, visible and playing;
				// showWithTimeout and onStopTrackingTouch restart it.
				if (!userSeeking && showing && mediaPlayer.isPlaying()) {
					Message message = obtainMessage(2);
					// The delay aligns the next update to a whole second: at position 12,340 ms it
					// waits 1000 - 340 = 660 ms, so the clock label ticks at 13,000.
					sendMessageDelayed(message, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	public VideoControls(Context context, boolean showSeekButtons) {
		super(context);
		this.context = context;

		this.showSeekButtons = showSeekButtons;

		// Any failure while building the params or the window is printed and swallowed, leaving
		// the later window fields unset.
		try {
			initLayoutParams();
			initWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public VideoControls(Context context) {
		this(context, true);
	}

	private void initWindow() {
		windowManager = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		window = WindowFactory.createWindow(context.getApplicationContext());
		window.setWindowManager(windowManager, null, null);
		// Feature 1 is Window.FEATURE_NO_TITLE, so the panel window gets no title bar.
		window.requestFeature(1);
		decorView = window.getDecorView();
		decorView.setOnTouchListener(touchListener);
		// This FrameLayout becomes the window content; the actual controller layout is added later
		// by setAnchorView.
		window.setContentView(this);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// While this window has focus, the volume keys adjust the music stream.
		window.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Taking focus lets the panel's own dispatchKeyEvent receive media and navigation keys.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	private void initLayoutParams() {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.x = 0;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the panel go to windows behind it rather than
		// being captured here.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.token = null;
		layoutParams.windowAnimations = 0;
	}

	private void updateWindowLayout() {
		int location[] = new int[2];
		anchorView.getLocationOnScreen(location);

		// The decor is measured with the anchor's size as an upper bound, so its measured height
		// can be read for the y position.
		decorView.measure(View.MeasureSpec.makeMeasureSpec(
				anchorView.getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(anchorView.getHeight(),
						View.MeasureSpec.AT_MOST));

		int off = DeviceUtils.getDimenPx(context, R.dimen.dp_55);

		// Because the width equals the anchor width, the centering term below is 0 and x is the
		// anchor's left edge. The height is the anchor height minus the dp_55 offset. For y, with
		// anchor top 200, anchor height 600, measured height 300 and an offset of 165 px, the
		// value is 200 + 600 - 300 + 165 = 665.
		layoutParams.width = anchorView.getWidth();
		layoutParams.height = anchorView.getHeight() - off;
		layoutParams.x = location[0]
				+ (anchorView.getWidth() - layoutParams.width) / 2;
		layoutParams.y = location[1] + anchorView.getHeight()
				- decorView.getMeasuredHeight() + off;
	}

	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		mediaPlayer = player;
		// Refreshes the play/pause icon at once so it matches the new player's state.
		updatePlayPauseButton();
	}

	/**
	 * The layout listener moves from the old anchor to the new one, and every call rebuilds and
	 * rebinds the controller view from scratch.
	 */
	public void setAnchorView(View view) {
		if (anchorView != null)
			anchorView.removeOnLayoutChangeListener(layoutChangeListener);

		anchorView = view;
		if (anchorView != null)
			anchorView.addOnLayoutChangeListener(layoutChangeListener);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		removeAllViews();
		addView(createControllerView(), lp);
	}

	protected View createControllerView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the MATCH_PARENT params come from the addView in setAnchorView.
		controllerView = inflater.inflate(R.layout.es_media_controller, null);

		bindViews(controllerView);

		return controllerView;
	}

	private void bindViews(View view) {
		Resources r = context.getResources();
		playDescription = r
				.getText(R.string.lockscreen_transport_play_description);
		pauseDescription = r
				.getText(R.string.lockscreen_transport_pause_description);

		pauseButton = ((ImageButton) view.findViewById(R.id.pause));
		if (pauseButton != null) {
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseListener);
		}

		ffwdButton = ((ImageButton) view.findViewById(R.id.ffwd));
		if (ffwdButton != null) {
			ffwdButton.setOnClickListener(fastForwardListener);
			if (!customButtons) {
				// Seek buttons follow the constructor flag unless custom buttons are in use.
				ffwdButton.setVisibility(showSeekButtons ? VISIBLE : GONE);
			}
		}

		rewButton = ((ImageButton) view.findViewById(R.id.rew));
		if (rewButton != null) {
			rewButton.setOnClickListener(rewindListener);
			if (!customButtons) {
				rewButton.setVisibility(showSeekButtons ? VISIBLE : GONE);
			}
		}

		nextButton = ((ImageButton) view.findViewById(R.id.next));
		if (nextButton != null && !customButtons && !showSkipButtons) {
			nextButton.setVisibility(GONE);
		}

		prevButton = ((ImageButton) view.findViewById(R.id.prev));
		if (prevButton != null && !customButtons && !showSkipButtons) {
			prevButton.setVisibility(GONE);
		}

		progressBar = ((SeekBar) view.findViewById(R.id.mediacontroller_progress));
		if (progressBar != null) {
			if (progressBar instanceof SeekBar) {
				SeekBar seeker = (SeekBar) progressBar;
				seeker.setOnSeekBarChangeListener(seekListener);
			}
			// Progress runs on a 0–1000 scale, a thousandth of the duration per step;
			// updateProgress and onProgressChanged both use this scale.
			progressBar.setMax(1000);
		}

		totalTimeView = ((TextView) view.findViewById(R.id.time));
		currentTimeView = ((TextView) view.findViewById(R.id.time_current));
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		
		Drawable drawable = ThemeManager.getInstance().getTintedDrawable(
				R.drawable.toolbar_play_fastforward, R.color.c_99ffffff);

		rewButton.setImageDrawable(drawable);
		ffwdButton.setImageDrawable(drawable);
		// The rewind button reuses the fast-forward icon turned around.
		ViewCompat.setRotation(rewButton, 180);

		initNextPrevButtons();

		pauseDrawable = ThemeManager.getInstance().getTintedDrawable(
				R.drawable.player_pause, R.color.white);
		playDrawable = ThemeManager.getInstance().getTintedDrawable(
				R.drawable.player_play, R.color.white);
	}

	public void show() {
		// Shows for the standard 3,000 ms before the scheduled hide.
		showWithTimeout(3000);
	}

	private void updateButtonStates() {
		try {
			// Buttons are only disabled here; setEnabled turns them on and then calls this, so the
			// player's capabilities override a general enable. A thrown
			// IncompatibleClassChangeError is swallowed and the buttons keep their current state.
			if (pauseButton != null && !mediaPlayer.canPause())
				pauseButton.setEnabled(false);
			if (rewButton != null && !mediaPlayer.canSeekBackward())
				rewButton.setEnabled(false);
			if (ffwdButton != null && !mediaPlayer.canSeekForward())
				ffwdButton.setEnabled(false);
		} catch (IncompatibleClassChangeError ex) {
		}
	}

	public void showWithTimeout(int timeout) {
		// The window is added only when it is not already showing and an anchor exists. Any
		// existing parent of the decor is removed first, and showing becomes true only if addView
		// succeeds.
		if (!this.showing && anchorView != null) {
			updateProgress();
			if (pauseButton != null)
				pauseButton.requestFocus();
			updateButtonStates();
			updateWindowLayout();
			try {
				if (decorView.getParent() != null) {
					windowManager.removeView(decorView);
				}
				windowManager.addView(decorView, layoutParams);
				showing = true;
			} catch (RuntimeException re) {
			}
		}
		// These run even when already showing: the icon is refreshed and the refresh loop kicked.
		// A nonzero timeout replaces any pending hide, while 0 schedules none and leaves a pending
		// one in place.
		updatePlayPauseButton();
		handler.sendEmptyMessage(2);
		Message message = handler.obtainMessage(1);
		if (timeout != 0) {
			handler.removeMessages(1);
			handler.sendMessageDelayed(message, timeout);
		}
	}

	public boolean isShowing() {
		return showing;
	}

	public void hide() {
		if (anchorView == null) {
			return;
		}

		// Stops the refresh loop and detaches the decor; an IllegalArgumentException from
		// removeView is logged, and showing is cleared either way.
		if (showing) {
			try {
				handler.removeMessages(2);
				windowManager.removeView(decorView);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			showing = false;
		}
	}

	/**
	 * Whole seconds only: 3,725,400 ms gives 3725 s, shown as 1:02:05; 65,000 ms gives 01:05 with
	 * no hour field.
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		formatBuilder.setLength(0);
		if (hours > 0)
			return formatter.format("%d:%02d:%02d", new Object[] { Integer.valueOf(hours),
					Integer.valueOf(minutes), Integer.valueOf(seconds) }).toString();
		else
			return formatter.format("%02d:%02d", new Object[] { Integer.valueOf(minutes),
					Integer.valueOf(seconds) }).toString();
	}

	/**
	 * Returns the current position in ms, or 0 with no player or during a drag. A duration of 0 or
	 * less leaves the main progress untouched.
	 */
	private int updateProgress() {

		if (mediaPlayer == null || userSeeking)
			return 0;

		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		if (progressBar != null) {
			if (duration > 0) {

				// The long product avoids int overflow once the position passes 2,147,483 ms
				// (about 35.8 minutes). For example, 30,000 of 120,000 ms gives 250.
				long pos = 1000L * position / duration;
				progressBar.setProgress((int) pos);
			}
			int percent = mediaPlayer.getBufferPercentage();
			// Buffer percent is scaled onto the same 0–1000 range: 40% becomes 400.
			progressBar.setSecondaryProgress(percent * 10);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(formatTime(duration));
		}
		if (currentTimeView != null) {
			currentTimeView.setText(formatTime(position));
		}

		return position;
	}

	public boolean onTouchEvent(MotionEvent event) {

		// Holding a touch shows the panel without scheduling a new hide, and lifting restarts the
		// 3 s timer; every touch is consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showWithTimeout(0);
			break;
		case MotionEvent.ACTION_UP:
			showWithTimeout(3000);
			break;
		case MotionEvent.ACTION_CANCEL:
			hide();
			break;
		}

		return true;
	}

	public boolean onTrackballEvent(MotionEvent event) {
		showWithTimeout(3000);
		// Returning false leaves the trackball event to other handlers after resetting the hide
		// timer.
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();
		// Only the first down press acts; ACTION_UP and repeats of handled keys are still
		// consumed, so nothing else sees them.
		final boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode ==  KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			
			if (uniqueDown) {
				togglePlayPause();
				showWithTimeout(3000);
				if (pauseButton != null)
					pauseButton.requestFocus();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				updatePlayPauseButton();
				showWithTimeout(3000);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				updatePlayPauseButton();
				showWithTimeout(3000);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			 
			// Volume and camera keys pass through without resetting the hide timer.
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			// Back and menu hide the panel on their first press and are always consumed here.
			if (uniqueDown)
				hide();
			return true;
		}

		// Any other key resets the 3 s timer and then goes through normal dispatch.
		showWithTimeout(3000);
		return super.dispatchKeyEvent(event);
	}

	private View.OnClickListener pauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			togglePlayPause();
			showWithTimeout(3000);
		}
	};

	private void updatePlayPauseButton() {
		if (controllerView == null || pauseButton == null) {
			return;
		}

		// The icon shows the action a tap would take: pause while playing, play otherwise, with
		// matching descriptions.
		if (mediaPlayer.isPlaying()) {
			pauseButton.setImageDrawable(pauseDrawable);
			pauseButton.setContentDescription(pauseDescription);
		} else {
			pauseButton.setImageDrawable(playDrawable);
			pauseButton.setContentDescription(playDescription);
		}

	}

	private void togglePlayPause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
		updatePlayPauseButton();
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout (3,600,000 ms) keeps the panel up during a drag; the refresh loop
			// is stopped so it doesn't fight the thumb.
			showWithTimeout(3600000);
			userSeeking = true;
			handler.removeMessages(2);
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser) {
				return;
			}

			// Maps the 0–1000 position back to ms: progress 250 of a 120,000 ms duration seeks to
			// 30,000. The long product avoids overflow.
			long newposition = ((long) mediaPlayer.getDuration() * progress) / 1000L;
			mediaPlayer.seekTo((int) newposition);
			if (currentTimeView != null)
				currentTimeView.setText(formatTime((int) newposition));
		}

		// Clears the drag flag before updateProgress, which would otherwise return early, then
		// restores the 3 s timeout and restarts the loop.
		public void onStopTrackingTouch(SeekBar bar) {
			userSeeking = false;
			updateProgress();
			updatePlayPauseButton();
			showWithTimeout(3000);

			handler.sendEmptyMessage(2);
		}
	};

	@Override
	public void setEnabled(boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (ffwdButton != null) {
			ffwdButton.setEnabled(enabled);
		}
		if (rewButton != null) {
			rewButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			// Skip buttons need both the enable flag and a listener to be usable.
			nextButton.setEnabled(enabled && nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled && prevListener != null);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		updateButtonStates();
		super.setEnabled(enabled);
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Reports itself as a MediaController to accessibility services; the node info below does
		// the same.
		event.setClassName(MediaController.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(
			AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(MediaController.class.getName());
	}

	private OnClickListener rewindListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = mediaPlayer.getCurrentPosition();
			// A tap moves back 5,000 ms from the current position and immediately refreshes the
			// bar and labels.
			pos -= 5000;
			mediaPlayer.seekTo(pos);

			updateProgress();

			showWithTimeout(3000);
		}
	};

	private OnClickListener fastForwardListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = mediaPlayer.getCurrentPosition();
			// A tap moves ahead 15,000 ms from the current position.
			pos += 15000;
			mediaPlayer.seekTo(pos);

			updateProgress();

			showWithTimeout(3000);
		}
	};

	private void initNextPrevButtons() {

		if (nextButton != null) {
			nextButton.setOnClickListener(nextListener);
			// A button with no listener is disabled rather than left clickable with no action.
			nextButton.setEnabled(nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setOnClickListener(prevListener);
			prevButton.setEnabled(prevListener != null);
		}
	}
}
