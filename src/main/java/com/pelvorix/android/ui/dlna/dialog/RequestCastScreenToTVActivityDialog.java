/*
 * An activity shown as a dialog when another device asks to cast to this one. start passes the
 * device flag, device name and play URI as extras. onCreate sizes the content, shows the Wi-Fi and
 * device info, shows a download address and QR code for the app's package, and starts an
 * ApkShareServer on port 8080. The positive button accepts the request through DlnaManager and
 * plays the URI. The negative button and back reject it. finish and onDestroy both stop the
 * server.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.dlna.ESMediaPlayers;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.filetransfer.server.ApkShareServer;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.view.MaxWidthLinearLayout;
import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.QrCodes;
import com.pelvorix.android.util.StringUtils;
import com.file.android.filemanaget.R;

import app.analysis.DlnaUtils;

import java.io.IOException;

public class RequestCastScreenToTVActivityDialog extends BaseActivity {

    private MaxWidthLinearLayout contentLayout;

    private LinearLayout bottomLayout;
    private View divider;
    private TextView wifiText;
    private TextView urlText;
    private ImageView qrCodeView;

    private Button positiveButton;
    private Button negativeButton;

    public ApkShareServer server;

    /**
     * Read from the "device_play_uri" extra. When it is null, accepting leaves the activity open.
     */
    private String playUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which is why this comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.blank);
        contentLayout = (MaxWidthLinearLayout) WrappedLayoutInflater.wrap(RequestCastScreenToTVActivityDialog.this).inflate(R.layout.dialog_tv_cast_screen_request, null);
        int orientation = getResources().getConfiguration().orientation;
        // landScape is true only in portrait, so the !landScape branch handles every other
        // orientation.
        boolean landScape = orientation == Configuration.ORIENTATION_PORTRAIT;
        setContentView(contentLayout);
        if (!landScape) {
            int width;
            // On a tablet the width is 3/4 of the screen width, for example 2560 gives 1920. On a
            // phone it is heightPixels, which is the shorter side in landscape, for example 1080,
            // reduced to 864 on a wide screen.
            if (StringUtils.isTablet()) {
                width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
            } else {
                width = getResources().getDisplayMetrics().heightPixels;
                if (DeviceUtils.isWideScreen(this)) {
                    width = width * 4 / 5;
                }
            }
            contentLayout.setMaxWidth(width);
        } else {
            // Here the full width is used, for example 1080, or 864 after the 4/5 cut on a wide
            // screen.
            int width = getResources().getDisplayMetrics().widthPixels;
            if (DeviceUtils.isWideScreen(this)) {
                width = width * 4 / 5;
            }
            contentLayout.setMaxWidth(width);
        }
        initViews(contentLayout);
        startServer();
    }

    private void initViews(MaxWidthLinearLayout contentLayout) {
        Intent intent = getIntent();
        // The default is true, so a missing extra hides the download section.
        boolean isESDevice = intent.getBooleanExtra("is_es_device", true);
        String deviceName = intent.getStringExtra("device_name");
        playUri = intent.getStringExtra("device_play_uri");

        bottomLayout = (LinearLayout) contentLayout.findViewById(R.id.request_connect_dialog_bottom_ll);
        divider = contentLayout.findViewById(R.id.top_bottom_divider);

        //显示wifi和设备名称
        wifiText = (TextView) contentLayout.findViewById(R.id.connect_device_wifi);
        urlText = (TextView) contentLayout.findViewById(R.id.dialog_download_url);
        wifiText.setText(buildDeviceInfo(deviceName));

        //如果是es设备，就隐藏下载的信息
        if (isESDevice) {
            divider.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }

        //显示网址和二维码
        String serverAddress = getServerAddress(8080);
        urlText.setText(serverAddress);

        qrCodeView = (ImageView) contentLayout.findViewById(R.id.or_code_iv);
        Bitmap qrCode = createQrCode(serverAddress);
        if (qrCode != null) {
            qrCodeView.setImageBitmap(qrCode);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons and dispatches on the view id.
                onButtonClick(v.getId());
            }
        };

        negativeButton = (Button) contentLayout.findViewById(R.id.negativeBtn);
        positiveButton = (Button) contentLayout.findViewById(R.id.positiveBtn);

        negativeButton.setOnClickListener(onClickListener);
        positiveButton.setOnClickListener(onClickListener);
    }

    private void onButtonClick(int id) {
        switch (id) {
            case R.id.negativeBtn:
                // Rejecting always closes the activity.
                DlnaManager.getInstance().rejectCastRequest();
                finish();
                break;
            case R.id.positiveBtn:
                // Accepting closes the activity only through createDiskAnalysisShortcut, and only
                // when a play URI was given.
                DlnaManager.getInstance().acceptCastRequest();
                createDiskAnalysisShortcut();
                break;
            default:
                break;
        }
    }

    public static void start(boolean isESDevice, String deviceName, String playUri) {

        try {
            // Starting from the top activity keeps the dialog in that activity's task.
            Activity topActivity = BaseActivity.getTopActivity();
            if (topActivity != null) {
                Intent intent = new Intent(topActivity, RequestCastScreenToTVActivityDialog.class);
                intent.putExtra("is_es_device", isESDevice);
                intent.putExtra("device_name", deviceName);
                intent.putExtra("device_play_uri", playUri);
                topActivity.startActivity(intent);
            } else {
                // Without a top activity the start goes through the application context, which
                // needs a new task.
                Intent intent = new Intent(FexApplication.getInstance(), RequestCastScreenToTVActivityDialog.class);
                intent.putExtra("is_es_device", isESDevice);
                intent.putExtra("device_name", deviceName);
                intent.putExtra("device_play_uri", playUri);
                // CLEAR_TASK also clears any task the activity is launched into, so it opens on
                // its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                FexApplication.getInstance().startActivity(intent);
            }
            // The event is logged only if startActivity did not throw. Any exception is printed
            // and the request gets no dialog.
            EventReporter.getInstance().logEventDefault("device_connect_dialog_show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap createQrCode(String serverAddress) {
        int width = DeviceUtils.getDimenPx(this, R.dimen.dp_60);
        int height = DeviceUtils.getDimenPx(this, R.dimen.dp_60);
        // The QR code encodes the same address text shown in urlText, sized 60dp square.
        return QrCodes.generateQrCode(serverAddress, width, height, "0");
    }

    private void createDiskAnalysisShortcut() {
        // Without a URI there is nothing to play, so the activity stays open after accepting.
        if (playUri == null) {
            return;
        }
        ESMediaPlayers.play(playUri);
        finish();
    }

    public CharSequence buildDeviceInfo(String deviceName) {
        String wifiSsid = DlnaUtils.getWifiSsid();
        String wifiHeader = getString(R.string.home_device_detail_wifi_dialog);
        String deviceNameHeader = getString(R.string.home_device_detail_name_dialog);
        // Produces "<wifi header> <ssid> / <name header> <device name>".
        return String.format("%s %s / %s %s", wifiHeader, wifiSsid, deviceNameHeader, deviceName);
    }

    @Override
    public void finish() {
        super.finish();
        // The server is stopped here and again, if still running, when the activity is destroyed.
        overridePendingTransition(0, 0);//不要动画效果
        stopServer();
    }

    @Override
    protected void onDestroy() {
        // Covers a destroy that was not reached through finish; stopServer only checks that a
        // server object exists.
        stopServer();
        super.onDestroy();
    }

    private void startServer() {
        String apkPath = getPackageResourcePath();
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
        return String.format("%s:%d", AddressUtils.getLocalIpAddress(), port);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The request is rejected after super.onBackPressed has run.
        DlnaManager.getInstance().rejectCastRequest();
    }
}
