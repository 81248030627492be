/*
 * Shows a dialog that recommends installing the app on another device. A close icon dismisses it,
 * the phone entry opens CastScreenPhoneRecommendDialog, and the TV entry opens
 * CastScreenTvInstallDialog. This dialog stays open underneath whichever one is chosen.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

public class DeviceRecommendDialog extends BaseDialog {

    public DeviceRecommendDialog(Context context) {
        super(context);
        initDialog(context);
    }

    private void initDialog(Context context) {
        initView(context);
        // Touching outside does not close the dialog; back and the close icon do.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void initView(Context context) {
        View contentView = WrappedLayoutInflater.wrap(context).inflate(R.layout.dialog_home_device_recommend, null);
        setTitle(null);
        setContentView(contentView);

        contentView.findViewById(R.id.dialog_device_intro_img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The app recommended for the other devices: a phone downloads it here, a TV installs it.
        contentView.findViewById(R.id.device_recom_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap constructs a new phone dialog, which starts its server on port 8080
                // right away.
                new CastScreenPhoneRecommendDialog(getContext()).show();
            }
        });
        contentView.findViewById(R.id.device_recom_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CastScreenTvInstallDialog(getContext()).show();
            }
        });
    }
}
