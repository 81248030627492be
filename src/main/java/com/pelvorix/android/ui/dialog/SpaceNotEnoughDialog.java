package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

public class SpaceNotEnoughDialog extends BaseDialog {

	public SpaceNotEnoughDialog(Context context, long requiredSpace, long availableSpace) {
		// A null title falls back to the action_copy string, and a null message keeps the layout's
		// own text.
		this(context, requiredSpace, availableSpace, null, null);
	}

	public SpaceNotEnoughDialog(Context context, long requiredSpace, long availableSpace,
			String title, String message) {
		super(context);

		View contentView = WrappedLayoutInflater.wrap(context).inflate(R.layout.space_not_enough_dialog, null);
		TextView t = ((TextView) contentView.findViewById(R.id.required_space));
		t.setText(FormatUtils.formatSize(requiredSpace));

		t = ((TextView) contentView.findViewById(R.id.available_space));
		t.setText(FormatUtils.formatSize(availableSpace));

		if (message != null) {
			t = ((TextView) contentView.findViewById(R.id.message));
			t.setText(message);
		}

		setContentView(contentView);
		if (title == null) {
			setTitle(R.string.action_copy);
		} else {
			setTitle(title);
		}
	}

	@Override
	public void show() {
		// The buttons are set on every show() call, just before super.show().
		setConfirmButton(mContext.getString(R.string.home_cleaner_block_clean_btn_text),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// cancel() fires any cancel listener as well as closing the dialog.
						dialog.cancel();
						// Inside the explorer, the clean path opens in place with no new activity.
						if (mContext instanceof FileExplorerActivity) {
							((FileExplorerActivity)mContext).openPath("clean://");
						} else {
							Intent cleanerIntent = new Intent(mContext, FileExplorerActivity.class);
							cleanerIntent.setData(Uri.parse("clean://"));
							cleanerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							cleanerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(cleanerIntent);
							((Activity)mContext).finish();
						}
					}
				});
		// Cancel passes a null listener.
		setCancelButton(mContext.getString(R.string.confirm_cancel), null);
		super.show();
	}
}
