/*
 * Builds a fixed two-button upgrade prompt once, at construction. The confirm button opens the
 * store listing for the pro package through AppInfoUtils.openInMarket and then closes the dialog.
 * Cancel only closes it, and show() displays the prebuilt dialog.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.file.android.filemanaget.R;

public class ProUpgradeDialog {
	private Context context;
	private BaseDialog dialog;

	public ProUpgradeDialog(Context context) {
		this.context = context;
		buildDialog();
	}

	private void buildDialog() {
		BaseDialog.Builder builder = new BaseDialog.Builder(context)
				.setTitle(R.string.pcs_upgrade)
				.setMessage(R.string.dialog_recommend_pro_message)
				.setPositiveButton(R.string.dialog_recommend_pro_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Both strings go to openInMarket unchanged. The dialog is closed
								// only after that call returns.
								AppInfoUtils.openInMarket(context, "com.pelvorix.android.pop.pro",
										"pname");
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.confirm_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
		dialog = builder.create();
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

}
