package com.pelvorix.android.pop.app.analysis.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.file.android.filemanaget.R;

public class AnalysisFloatManager {
	private Context context;
	private AnalysisFloatView floatView;
	private PopupWindow popupWindow;
	private Handler handler;
	private View anchorView;

	/**
	 * Views are built here, so every later call can use floatView and popupWindow without null
	 * checks; the Handler binds to the calling thread's Looper.
	 */
	public AnalysisFloatManager(Context context, View anchorView, boolean completed) {
		this.handler = new Handler();
		this.context = context;
		this.anchorView = anchorView;
		initViews();
	}

	public boolean isFloatShowing() {
		return floatView.isStarted();
	}

	public void show() {
		// Started-state guard prevents adding the same child twice, which would throw because it
		// already has a parent.
		if (floatView.isStarted()) {
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dimenToPx(R.dimen.dp_42), dimenToPx(R.dimen.dp_42), Gravity.LEFT | Gravity.CENTER_VERTICAL);
		((ViewGroup) anchorView).addView(floatView, params);
		floatView.start();
	}

	public void hide() {
		if (floatView == null || !floatView.isStarted()) {
			return;
		}
		floatView.hide();
	}

	public void showPopupTip() {
		int[] location = new int[2];
		floatView.getLocationOnScreen(location);

		int popMarginLeft = context.getResources().getDimensionPixelSize(R.dimen.dp_5);
		// Places the popup just right of the float: a float at screen x 100, 42 px wide, with a 5
		// px margin gives x = 147.
		int x = location[0] + floatView.getMeasuredWidth() + popMarginLeft;

		// Centres a 25 dp tall tip on the float, e.g. (42 - 25) / 2 = 8 px with integer division.
		int popMarginCenterVer = (floatView.getMeasuredHeight() - context.getResources().getDimensionPixelSize(R.dimen.dp_25)) / 2;
		int y = location[1] + popMarginCenterVer;
		try {
			// A non-Activity context makes this cast throw; the catch below swallows it, so no
			// popup appears.
			if (null != context && !((Activity) context).isFinishing()) {
				popupWindow.showAtLocation(floatView, Gravity.NO_GRAVITY, x, y);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (popupWindow.isShowing() && !((Activity) context).isFinishing()) {
								popupWindow.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 2500);
				// Only reached when the popup was actually shown.
				floatView.markComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		floatView = new AnalysisFloatView(context);
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Same dismissal as the timed one, so a click before 2500 ms closes the tip
					// early.
					if (popupWindow.isShowing() && !((Activity) context).isFinishing()) {
						popupWindow.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				floatView.hide();
				if (context != null && context instanceof FileExplorerActivity) {
					((FileExplorerActivity) context).openPath("analysis://", null);
				}
				EventReporter.getInstance().logEventValue("analyze_float_click", "click");
			}
		});
		popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.analysis_loading_floatview_pop, null));
	}

	private int dimenToPx(int dimensRes) {
		return context.getResources().getDimensionPixelSize(dimensRes);
	}
}
