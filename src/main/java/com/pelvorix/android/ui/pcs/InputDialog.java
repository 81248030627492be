/*
 * Dialog that ignores outside taps, shows one replaceable content view that takes focus when set,
 * stores a result callback and a submitted flag, and forces the soft keyboard visible on input
 * requests.
 */
package com.pelvorix.android.ui.pcs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.pelvorix.android.ui.dialog.BaseDialog;

public class InputDialog extends BaseDialog {

	public InputDialog(Context context) {
		super(context);
		// Outside taps no longer cancel; the back key is not affected by this setting.
		setCanceledOnTouchOutside(false);
	}

	protected boolean submitted = false;
	protected PcsDialogHelper.ResultCallback callback;

	public void setCallback(PcsDialogHelper.ResultCallback callback) {
		this.callback = callback;
	}

	public boolean isAutoDismiss() {
		return false;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	View contentView;

	// Replaces any previously shown content and focuses the new view.
	@Override
	public void setContentView(View view) {
		mContentContainer.removeAllViews();
		super.setContentView(view);
		contentView = view;
		contentView.requestFocus();
	}

	public View getContentView() {
		return contentView;
	}

	@Override
	public void requestInputMethod() {
		// ALWAYS_VISIBLE shows the keyboard each time the window gains focus, not only on first
		// open.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * False unless a subclass sets the protected field.
	 */
	public boolean isSubmitted() {
		return submitted;
	}

}
