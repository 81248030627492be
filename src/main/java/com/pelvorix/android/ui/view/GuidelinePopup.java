/*
 * Shows a full-screen dimmed overlay, added directly to the activity's window manager, that walks
 * the user through a guide one tap or Back press at a time. The constructor inflates the guide
 * layout and hides its later hints. show() first puts a centred settings text on the overlay. Each
 * later advance() call swaps in the guide, reveals the next hint and finally removes the overlay.
 * The step counter is the only state driving that sequence, and isShowing() reports whether the
 * overlay was added.
 */
package com.pelvorix.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;

public class GuidelinePopup {

	private Context context;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	private LinearLayout rootLayout;

	private View guideView;

	private PopupWindow.OnDismissListener dismissListener;

	private View secondView;

	private View thirdView;

	private TextView settingsView;

	/**
	 * Position in the guide sequence, read and incremented by advance().
	 */
	private int step = 0;

	private boolean showing;

	/**
	 * The context must be an Activity, because its window manager is obtained by a cast.
	 */
	public GuidelinePopup(Context context, boolean isPortriat, boolean isShowMenuBar, boolean isShowPathBar) {
		super();
		this.context = context;
		this.windowManager = ((Activity) context).getWindowManager();
		this.rootLayout = new LinearLayout(context) {

			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {

				// Only the key-down of Back advances the guide and is consumed; the key-up and
				// every other key return false.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					advance();
					return true;
				} else {
					return false;
				}
			}

		};

		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				advance();
			}
		});
		// The landscape layout is used only when the screen is not portrait and the menu bar is
		// hidden.
		int layout = (isPortriat || isShowMenuBar) ? R.layout.guideline : R.layout.guideline_land;
		guideView = WrappedLayoutInflater.wrap(context).inflate(layout, null);
		if (isShowMenuBar) {
			View view = guideView.findViewById(R.id.left_view);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}

			view = guideView.findViewById(R.id.left_view_2);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}

		// Alpha 128 of 255 dims the screen behind the overlay to about half.
		rootLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.format = PixelFormat.TRANSPARENT;
		// The second and third hints start hidden so that advance() can reveal them one step at a
		// time.
		secondView = guideView.findViewById(R.id.second_view);
		if (secondView != null) {
			secondView.setVisibility(View.INVISIBLE);
		}
		thirdView = guideView.findViewById(R.id.third_view);
		if (thirdView != null) {
			thirdView.setVisibility(View.INVISIBLE);
		}
		if (!isShowPathBar) {
			View view = guideView.findViewById(R.id.first_view);
			view.setVisibility(View.INVISIBLE);
		}
	}

	private void addSettingsText() {
		settingsView = new TextView(context);
		settingsView.setTextColor(Color.WHITE);
		settingsView.setText(R.string.guideline_layout_settings);
		settingsView.setGravity(Gravity.CENTER);
		settingsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		int padding = DensityUtils.dipToPx(context, 30.0f);
		settingsView.setPadding(padding, padding, padding, padding);
		rootLayout.addView(settingsView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isShowing() {
		return showing;
	}

	public void advance() {

		switch (step) {
			case 0:
				// Removes the settings text added by show() before the guide itself is added.
				rootLayout.removeAllViews();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				rootLayout.addView(guideView, params);
				if (secondView != null) {
					secondView.setVisibility(View.VISIBLE);
				}
				// This extra increment plus the one at the end moves step from 0 to 2, so the next
				// call dismisses and the third hint is never shown.
				if (ThemeManager.getInstance().isSpecialDevice()) {
					step++;
				}
				break;
			// On other devices: 0 shows the second hint, 1 shows the third, and 2 dismisses.
			case 1:
				if (thirdView != null) {
					thirdView.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				dismiss();
				break;

			// After dismissal step is 3, and each later call adds 2, so case 2 is never reached
			// again and dismiss() is not repeated.
			default:
				step++;
				break;
		}
		step++;
	}

	public void show() {
		try {
			// The settings text is the first screen the user sees; the first advance() replaces it
			// with the guide.
			addSettingsText();
			windowManager.addView(rootLayout, layoutParams);
			showing = true;
		} catch (Exception e) {

		}

	}

	/**
	 * The listener runs even when removeView throws, and in that case showing keeps its old value.
	 */
	public void dismiss() {
		try {
			windowManager.removeView(rootLayout);
			showing = false;
		} catch (Exception e) {

		}

		if (dismissListener != null) {
			try {
				dismissListener.onDismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
