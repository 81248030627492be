/*
 * Shows a dialog of actions for one DLNA device, listed by a DeviceMenuAdapter. The adapter calls
 * onAction when an action is taken, and the dialog then dismisses itself. On dismiss, for a device
 * whose isEsDevice is false, FeatureSettings records that the dialog was shown for that device's
 * friendly name. An analytics event is logged each time the dialog is constructed.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

import app.analysis.DeviceMenuAdapter;
import app.analysis.DlnaDevice;

public class DeviceDetailDialog extends BaseDialog implements DeviceMenuAdapter.OnMenuActionListener {
    private DlnaDevice device;

    public DeviceDetailDialog(Context context, DlnaDevice device) {
        super(context);
        this.device = device;
        initDialog(context);
    }

    private void initDialog(Context context) {
        initView(context);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is keyed by friendly name, so two devices with the same name share it.
                // isEsDevice devices never set it.
                if (!device.isEsDevice()) {
                    FeatureSettings.getInstance().setDeviceDialogShown(device.getFriendlyName(), true);
                }
            }
        });
        // The event is logged at construction, whether or not show is called later.
        EventReporter.getInstance().logEventDefault("connect_device_dialog_show");

    }

    private void initView(Context context) {
        View contentView = WrappedLayoutInflater.wrap(context).inflate(R.layout.dialog_home_device_detail, null);
        setTitle(null);
        setContentView(contentView);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_home_device_detail);
        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets this dialog as its listener, which lets a menu action close the dialog
        // through onAction.
        DeviceMenuAdapter adapter = new DeviceMenuAdapter(mContext, this, device);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAction() {
        dismiss();
    }
}
