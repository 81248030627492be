package com.pelvorix.android.ui.view;

import android.content.Context;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;

/**
 * Keeps one shared Toast so a new message replaces the one on screen instead of queuing behind it.
 */
public class Toaster {

	private static Toast mToast = null;
	
	/**
	 * get text from resource id and show on toast
	 */
	public static void showResource(Context context, int resId, int duration) {
		// Text is resolved against the application context; any failure is swallowed and nothing
		// is shown.
		try {
			CharSequence text = FexApplication.getAppContext().getText(resId);
			showText(context, text, duration);
		} catch (Exception e) {
		}
	}
	/**
	 * show text on toast
	 */
	public static void showText(Context context, CharSequence text, int duration) {
		try {
			if (Toaster.mToast == null) {
				// Built on the application context so the static field holds no activity.
				Toaster.mToast = Toast.makeText(FexApplication.getAppContext(), "",
						Toast.LENGTH_SHORT);
			}
			Toaster.mToast.setText(text);
			Toaster.mToast.setDuration(duration);
			Toaster.mToast.show();
		} catch (Exception e) {
		}
	}
	/**
	 * show text on toast
	 */
	public static void showText(CharSequence text, int duration) {
		showText(FexApplication.getAppContext(), text, duration);
	}
	/**
	 * show text on toast with LENGTH_LONG
	 */
	public static void showResource(int resId) {
		showResource(FexApplication.getAppContext(), resId, Toast.LENGTH_LONG);
	}
	/**
	 * show text on toast with LENGTH_LONG
	 */
	public static void showText(CharSequence text) {
		showText(FexApplication.getAppContext(), text, Toast.LENGTH_LONG);
	}
	/**
	 * cancel toast
	 */
	public static void cancel() {
		try {
			if (mToast != null) {
				mToast.cancel();
			}
		} catch (Exception e) {
		}
	}
}
