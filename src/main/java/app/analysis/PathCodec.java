/*
 * Wraps WifiManager for a screen that lists and joins networks. start registers one receiver for
 * scan results and network state changes, registers WifiStateMonitor and starts a scan. Each
 * broadcast rebuilds networks from the latest scan and calls listCallback, and a state change also
 * calls stateCallback with the current connection. networks is rebuilt and read under the instance
 * lock, so list positions hold only between broadcasts. stop must be paired with start, because
 * the receiver and the monitor stay registered until it is called.
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks around: scans for access points, keeps the list of the last scan, joins a
 * network and reports the connection state. The ES network screen lists and joins networks with
 * it; the transfer sender joins a receiver's hotspot with it.
 */
public class PathCodec {
    /** Start of the SSID of a hotspot that the ES network screen creates. */
    public static final String SSID_PREFIX = "ESNet-";

    /** Told when a scan brought a new list of networks. */
    public interface WifiApCallback {
        void onNetworkListChanged();
    }

    /** Told when the state of the Wi-Fi connection changes. */
    public interface WifiApStateCallback {
        void onWifiStateChanged(WifiInfo info, NetworkInfo.DetailedState state);
    }

    private final Context context;
    private final WifiManager wifiManager;
    private final WifiApCallback listCallback;
    private final WifiApStateCallback stateCallback;
    private final WifiStateMonitor modeMonitor;
    private final List<SsidEncoder> networks = new ArrayList<SsidEncoder>();
    private boolean registered;

    /**
     * Registered without a handler, so onReceive runs on the main thread.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                updateNetworks();
                listCallback.onNetworkListChanged();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The list is rebuilt on a state change too, so the CONNECTED mark follows the
                // network just joined or left.
                updateNetworks();
                listCallback.onNetworkListChanged();
                if (info != null) {
                    stateCallback.onWifiStateChanged(wifiManager.getConnectionInfo(), info.getDetailedState());
                }
            }
        }
    };

    public PathCodec(Context context, WifiApCallback listCallback, WifiApStateCallback stateCallback,
                     WifiStateMonitor.WifiModeListener modeListener) {
        this.context = context;
        // The WifiManager comes from the application context, while the receiver is registered on
        // the given context.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.listCallback = listCallback;
        this.stateCallback = stateCallback;
        this.modeMonitor = new WifiStateMonitor(context, modeListener);
    }

    /** Listens to scans, connection and radio changes, and scans once. */
    public void start() {
        // Registering before startScan ensures the scan's results broadcast is not missed.
        register();
        modeMonitor.register();
        startScan();
    }

    public void stop() {
        modeMonitor.unregister();
        unregister();
    }

    public void register() {
        // The flag keeps a second register from adding the receiver twice, and lets unregister
        // skip a receiver that was never registered, which unregisterReceiver would reject with
        // IllegalArgumentException.
        if (registered)
            return;
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void startScan() {
        wifiManager.startScan();
    }

    /** Turns Wi-Fi on to look for a network to join. */
    public void startJoining() {
        modeMonitor.setWifiEnabled(true);
    }

    public void stopJoining() {
        modeMonitor.setWifiEnabled(false);
    }

    /** Joins the network that config describes. */
    public void connect(WifiConfiguration config) {
        if (!wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);
        // addNetwork returns -1 when the configuration is refused; otherwise enableNetwork with
        // true also disables the other saved networks so that this one is chosen.
        int id = wifiManager.addNetwork(config);
        if (id != -1)
            wifiManager.enableNetwork(id, true);
    }

    /** Joins a peer's hotspot (the transfer sender's way to reach a receiver). */
    public void startHotspot(WifiConfiguration config) {
        // Only joins the network that config describes, through connect; it creates no hotspot.
        connect(config);
    }

    /** Leaves the network joined by startHotspot. */
    public void stopHotspot() {
        wifiManager.disconnect();
    }

    /** The address of the joined network's gateway, which is the hotspot phone itself. */
    public String getHotspotSsid() {
        // Returns the gateway address as dotted text, not an SSID; missing DHCP info gives gateway
        // 0, which formats as 0.0.0.0.
        int gateway = wifiManager.getDhcpInfo() != null ? wifiManager.getDhcpInfo().gateway : 0;
        return Formatter.formatIpAddress(gateway);
    }

    private synchronized void updateNetworks() {
        // The list is cleared first, so when the scan results are null it ends up empty rather
        // than stale.
        networks.clear();
        WifiInfo current = wifiManager.getConnectionInfo();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null)
            return;
        String connected = current == null ? null : decodeSsid(current.getSSID());
        for (ScanResult result : results) {
            SsidEncoder entry = new SsidEncoder(result);
            // result.SSID has no quotes while WifiInfo's SSID does, which is why only the
            // connected side is decoded; several access points with the same SSID are all marked
            // connected.
            if (connected != null && connected.equals(result.SSID)) {
                entry.wifiInfo = current;
                entry.state = NetworkInfo.DetailedState.CONNECTED;
            }
            networks.add(entry);
        }
    }

    public synchronized int getNetworkCount() {
        return networks.size();
    }

    /** The network at position, or null out of range. */
    public synchronized SsidEncoder getNetwork(int position) {
        return position >= 0 && position < networks.size() ? networks.get(position) : null;
    }

    /** Name and state of the network at position, for a list row; no state gives null. */
    public String[] getNetworkText(int position) {
        // Expects a position in range: getNetwork returns null outside it, and getState would then
        // be called on null.
        SsidEncoder network = getNetwork(position);
        NetworkInfo.DetailedState state = network.getState();
        return new String[]{decodeSsid(network.getSsid()),
                state == null ? null : StatusLabels.getLabel(context, state)};
    }

    /** The SSID without the quotes that WifiInfo and WifiConfiguration put around it. */
    public static String decodeSsid(String ssid) {
        // A quoted "Home" gives Home; a lone quote or an unquoted name is returned unchanged, and
        // null gives the empty string.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            return ssid.substring(1, ssid.length() - 1);
        return ssid == null ? "" : ssid;
    }

    /** One network of a scan. */
    public static class SsidEncoder {
        private final ScanResult result;
        /**
         * wifiInfo and state are set only by updateNetworks, and only for the connected network;
         * they stay null for all others.
         */
        WifiInfo wifiInfo;
        NetworkInfo.DetailedState state;

        SsidEncoder(ScanResult result) {
            this.result = result;
        }

        /** The SSID as a WifiConfiguration takes it, in quotes. */
        public static String encode(String ssid) {
            // Wraps the name in double quotes, the reverse of decodeSsid for a plain name.
            return "\"" + ssid + "\"";
        }

        public String getSsid() {
            return result.SSID;
        }

        /** 0 open, 1 WEP, 2 WPA/WPA2 (the rows of the wifi_security array). */
        public int getSecurityType() {
            String caps = result.capabilities == null ? "" : result.capabilities;
            // WEP is checked first; '[WPA2-PSK-CCMP][ESS]' gives 2, '[ESS]' alone gives 0, and an
            // enterprise entry such as '[WPA2-EAP-CCMP]' also gives 2 through the WPA test.
            if (caps.contains("WEP"))
                return 1;
            if (caps.contains("PSK") || caps.contains("WPA"))
                return 2;
            return 0;
        }

        /** 0 to 3 (the rows of the wifi_signal array). */
        public int getSignalLevel() {
            // Maps the scan's RSSI in dBm onto four buckets, from 0 for the weakest to 3 for the
            // strongest.
            return WifiManager.calculateSignalLevel(result.level, 4);
        }

        public NetworkInfo.DetailedState getState() {
            return state;
        }

        public WifiInfo getWifiInfo() {
            return wifiInfo;
        }
    }

    /** Words for a connection state. */
    public static class StatusLabels {
        public static String getLabel(Context context, NetworkInfo.DetailedState state) {
            switch (state) {
                case CONNECTED:
                    return context.getString(R.string.progress_connected);
                case CONNECTING:
                    return context.getString(R.string.progress_connecting);
                case AUTHENTICATING:
                    return context.getString(R.string.progress_verifying);
                case OBTAINING_IPADDR:
                    return context.getString(R.string.progress_getting_ip);
                default:
                    // Every other state, including DISCONNECTED and IDLE, shows the
                    // waiting-to-join text.
                    return context.getString(R.string.wifi_waiting_joining_es_network);
            }
        }
    }
}
