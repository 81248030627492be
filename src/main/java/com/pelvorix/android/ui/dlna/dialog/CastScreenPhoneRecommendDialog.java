/*
 * Shows a dialog from which a phone can fetch this app's package. The dialog displays this
 * device's local IP address with port 8080 as text and as a QR code. At the end of construction it
 * starts an ApkShareServer, given the app's package file path and port 8080, and stops it when
 * dismissed. Showing the dialog therefore runs the server, and closing it, through the close area
 * or any other dismiss, stops it.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.app.filetransfer.server.ApkShareServer;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.QrCodes;
import com.file.android.filemanaget.R;

import java.io.IOException;

public class CastScreenPhoneRecommendDialog extends BaseDialog {

    private Context context;
    private RelativeLayout closeLayout;
    private ImageView qrCodeView;
    private TextView urlText;
    /**
     * Stays null only if startServer has not run; stopServer checks for that.
     */
    public ApkShareServer server;

    public CastScreenPhoneRecommendDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View contentView = WrappedLayoutInflater.wrap(context).inflate(R.layout.dialog_cast_screen_recom_phone_install, null);

        closeLayout = (RelativeLayout) contentView.findViewById(R.id.recom_phone_dialog_close);
        qrCodeView = (ImageView) contentView.findViewById(R.id.or_code_iv);
        urlText = (TextView) contentView.findViewById(R.id.web_url_tv);

        //显示网址和二维码
        String serverAddress = getServerAddress(8080);
        urlText.setText(serverAddress);
        Bitmap qrCode = createQrCode(serverAddress);
        // When no bitmap comes back, the image view keeps what the layout inflated.
        if (qrCode != null) {
            qrCodeView.setImageBitmap(qrCode);
        }
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });
        setTitle(null);
        setContentView(contentView);
        // The server starts while the dialog is still being built, before show is called.
        startServer();
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismiss path, including the close area, ends here, so the server is stopped
        // however the dialog closes.
        stopServer();
    }

    private Bitmap createQrCode(String serverAddress) {
        int width = DeviceUtils.getDimenPx(context, R.dimen.dp_60);
        int height = DeviceUtils.getDimenPx(context, R.dimen.dp_60);
        return QrCodes.generateQrCode(serverAddress, width, height, "0");
    }

    private void startServer() {
        // getPackageResourcePath returns the path of this app's installed package file, which is
        // what the server is given to share.
        String apkPath = context.getPackageResourcePath();
        server = new ApkShareServer(apkPath, 8080);
        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private String getServerAddress(int port) {
        // The result has the form "<local ip>:8080", with no scheme in front.
        return String.format("%s:%d", AddressUtils.getLocalIpAddress(), port);
    }

}
