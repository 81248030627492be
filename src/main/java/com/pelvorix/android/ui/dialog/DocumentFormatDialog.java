/*
 * Builds a small dialog for adding a document format. An InputDialogHelper supplies the text
 * field, which sits in a padded layout, and the helper also receives the result listener. The
 * keyboard is requested once the content and buttons are in place.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;

/**
 * Dialog with one text input; OK passes the input through InputDialogHelper's confirm and closes
 * when it passes the checks, Cancel only closes.
 */
public class DocumentFormatDialog extends BaseDialog {

	/**
	 * Created before the content view, because its input view is added to the layout and its
	 * confirm decides whether OK closes.
	 */
	InputDialogHelper inputView = null;

	Button confirmButton;

	public DocumentFormatDialog(Activity activity) {
		super(activity);

		inputView = new InputDialogHelper(activity, this);

		setTitle(activity.getResources().getString(R.string.add_document_format));

		LinearLayout layout = new LinearLayout(mContext);
		layout.setFocusable(false);
		int padding = DensityUtils.dipToPx(mContext, 20);
		// The padding is 20 dp at the sides and half that, 10 dp, above and below.
		layout.setPadding(padding, padding / 2, padding, padding / 2);
		layout.addView(inputView.getInputView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);

		confirmButton = setConfirmButton(activity.getText(R.string.confirm_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When confirm returns false the dialog stays open, so the user can correct the
				// input.
				if (inputView.confirm()) {
					dialog.dismiss();
				}
			}
		});

		setCancelButton(activity.getText(R.string.confirm_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		requestInputMethod();
	}

	/**
	 * Forwards the listener to inputView; the dialog keeps no copy of its own.
	 */
	public void setResultListener(ResultListener listener) {
		inputView.setListener(listener);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Receives the entered text as a string.
	 */
	public interface ResultListener {
		void onResult(String result);
	}
}
