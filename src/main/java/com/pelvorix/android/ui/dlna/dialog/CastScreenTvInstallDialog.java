/*
 * Shows a dialog with fixed install instructions for a TV, and one confirm button that dismisses
 * it.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

public class CastScreenTvInstallDialog extends BaseDialog {
    private Context context;

    public CastScreenTvInstallDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View contentView = WrappedLayoutInflater.wrap(context).inflate(R.layout.dialog_cast_screen_recom_tv_install, null);

        // The title comes from the cast_screen_recom_phone_install_dialog_title string, even
        // though this dialog's content is the TV layout.
        setTitle(getString(R.string.cast_screen_recom_phone_install_dialog_title));
        setContentView(contentView);
        // The only button just closes the dialog; nothing else happens on confirm.
        setSingleButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
