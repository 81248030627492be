/*
 * Serves the installed APK through an ApkShareServer on port 8080 and starts an open hotspot, so
 * other devices can fetch it. onCreate starts the server and then the hotspot. startHotspot
 * records the prior network state before changing it: whether the AP was on, its config, and
 * whether wifi was on along with its connection. onDestroy stops the server and calls
 * restoreNetworkState, which turns the AP off and reapplies that recorded state.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.pelvorix.android.pop.app.filetransfer.server.ApkShareServer;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.WifiHelper;
import com.file.android.filemanaget.R;

import app.analysis.WifiApController;

import java.io.IOException;

/**
 * Initiates and manages an ApkShareServer.
 */
public class ApkShareActivity extends BaseActivity implements WifiApController.ApStateListener {

    private Toolbar toolbar;
    private ActionBar actionBar;

    public EditText ipAddressField;
    private String packagePath;
    public ApkShareServer server;

    public WifiApController hotspotManager;
    public WifiConfiguration apConfig;
    /**
     * The hotspot config found before this activity changed it; it is reapplied on destroy.
     */
    private WifiConfiguration savedApConfig;

    private WifiManager wifiManager;
    private boolean wifiWasEnabled;
    private WifiInfo savedWifiInfo;
    /**
     * True when the AP was already on at start, and this decides how savedApConfig is restored.
     */
    private boolean useHotspotApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_share);
        setTitle(getString(R.string.sender_share_es_title));

        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        ipAddressField = (EditText) findViewById(R.id.apk_share_ip);

        // Path of this app's installed package file, which the server shares.
        packagePath = getApplicationContext().getPackageResourcePath();
        server = new ApkShareServer(packagePath, 8080);
        AppLog.logVerbose("TAG", packagePath);
        try {
            // A start failure is only logged, and the hotspot is still started.
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        startHotspot();
    }

    @Override
    protected void onStart() {
        super.onStart();

        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getHomeIndicatorIcon(), R.color.white));
    }

    @Override
    protected void onDestroy() {
        server.stop();
        super.onDestroy();
        restoreNetworkState();
    }

    private void startHotspot() {
        // An AP that is already on is turned off before the new config is started. The wifi state
        // is saved only when the AP was not on.
        useHotspotApi = WifiHelper.isWifiApEnabled();
        savedApConfig = WifiHelper.getWifiApConfig();
        if (useHotspotApi) {
            WifiHelper.disableWifiAp();
        } else {
            wifiWasEnabled = wifiManager.isWifiEnabled();
            if (wifiWasEnabled) {
                savedWifiInfo = wifiManager.getConnectionInfo();
            }
        }

        hotspotManager = new WifiApController(this, this);
        // Paired with unregister in restoreNetworkState.
        hotspotManager.register();

        apConfig = new WifiConfiguration();
        apConfig.SSID = getString(R.string.sender_share_ap_name);
        // KeyMgmt.NONE makes an open network with no password.
        apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        hotspotManager.startHotspot(apConfig);
    }

    private void restoreNetworkState() {
        hotspotManager.unregister();
        // The AP is turned off in all cases before the earlier state is reapplied.
        WifiHelper.disableWifiAp();

        // Stays false when the AP was on at start, so wifi is not turned back on in that case.
        if (wifiWasEnabled) {
            wifiManager.setWifiEnabled(true);
            if (savedWifiInfo != null) {
                wifiManager.enableNetwork(savedWifiInfo.getNetworkId(), true);
            }
        }

        if (savedApConfig != null) {
            // A hotspot that was on at start is restarted with its old config. Otherwise the
            // config is only stored, and the AP stays off.
            if (useHotspotApi) {
                hotspotManager.startHotspot(savedApConfig);
            } else {
                WifiHelper.setWifiApConfig(savedApConfig);
            }
        }
    }

    /**
     * AP state changes are ignored.
     */
    @Override
    public void onApStateChanged(int state) {
    }
}
