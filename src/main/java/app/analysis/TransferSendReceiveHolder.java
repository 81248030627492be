/*
 * Fixed row with send and receive buttons and an underlined text link. Each starts a different
 * activity and logs a click event, and there is no per-item data to bind.
 */
package app.analysis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.app.filetransfer.ApkShareActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.WifiHelper;
import com.pelvorix.android.view.TransferPage;
import com.file.android.filemanaget.R;

public class TransferSendReceiveHolder extends BaseItemHolder {
    private Button sendButton;
    private Button receiveButton;
    private TextView noInstallText;

    public TransferSendReceiveHolder(Context context) {
        super(context, R.layout.file_transfer_item_send_receive);
    }

    @Override
    protected void initViews(View view) {
        // Forces the row to full width. When no params are set it creates MATCH_PARENT by
        // WRAP_CONTENT params; otherwise it widens the existing params in place.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        sendButton = (Button) view.findViewById(R.id.btn_send);
        // The cast expects the button to sit in a LinearLayout. The margin is changed on the
        // button's own params object and takes effect on its next layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
        layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_60);
        receiveButton = (Button) view.findViewById(R.id.btn_receive);
        noInstallText = (TextView) view.findViewById(R.id.tv_no_install_es);
        // setFlags replaces the paint's existing flags rather than adding the underline to them.
        noInstallText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noInstallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ApkShareActivity.class));
                EventReporter.getInstance().logValue("sender", "install_click");
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hotspot check runs on a new background thread: if the hotspot is on, its
                // configuration goes into TransferPage.savedHotspotConfig and the hotspot is
                // turned off. The activity start below doesn't wait for this thread.
                new Thread() {
                    @Override
                    public void run() {
                        if (WifiHelper.isWifiApEnabled()) {
                            TransferPage.savedHotspotConfig = WifiHelper.getWifiApConfig();
                            WifiHelper.disableWifiAp();
                        }
                    }
                }.start();
                Intent intent = new Intent(context, TransferFileSelectActivity.class);
                context.startActivity(intent);
                EventReporter.getInstance().logValue("sender", "send_click");
            }
        });

        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FileTransferReceiveActivity.class);
                context.startActivity(intent);
                EventReporter.getInstance().logValue("sender", "receive_click");
            }
        });
    }

    /**
     * Nothing here depends on data; all the wiring is done once in initViews.
     */
    @Override
    public void bindItem(Object data) {

    }
}
