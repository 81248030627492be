/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   sends UDP and HTTP messages while enabled, and follows connectivity broadcasts. */
package org.teleal.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.transport.Router;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class AndroidWifiSwitchableRouter implements Router {
    private static final int LOCK_TIMEOUT_MILLIS = 6000;

    protected final UpnpServiceConfiguration configuration;
    protected final ProtocolFactory protocolFactory;
    protected final WifiManager wifiManager;
    protected final ConnectivityManager connectivityManager;
    private volatile boolean enabled;
    private BroadcastReceiver broadcastReceiver;

    public AndroidWifiSwitchableRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory,
                                       WifiManager wifiManager, ConnectivityManager connectivityManager) {
        this.configuration = configuration;
        this.protocolFactory = protocolFactory;
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        enabled = true;
    }

    protected void lock(Lock lock) {
        lock(lock, LOCK_TIMEOUT_MILLIS);
    }

    protected void lock(Lock lock, int timeoutMillis) {
        try {
            if (!lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("Router lock not acquired in " + timeoutMillis + " ms");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void send(OutgoingDatagramMessage msg) {
        if (!enabled) {
            return;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(msg.getBody(), msg.getBody().length, msg.getDestinationAddress(),
                    msg.getDestinationPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public StreamResponseMessage send(StreamRequestMessage msg) {
        if (!enabled) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) msg.getUri().toURL().openConnection();
            conn.setRequestMethod(msg.getMethod());
            if (msg.getBody() != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(msg.getBody());
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = input.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
            }
            return new StreamResponseMessage(status, body.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the router was disabled and is now enabled. */
    public boolean enable() {
        // Only a flag changes here; Cling's router opens its network listeners when enabled and
        // closes them when disabled.
        boolean changed = !enabled;
        enabled = true;
        return changed;
    }

    /** True when the router was enabled and is now disabled. */
    public boolean disable() {
        boolean changed = enabled;
        enabled = false;
        return changed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Enables the router while a network is connected, and disables it when none is. */
    public BroadcastReceiver getBroadcastReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
                    // Any connected network enables the router here; Cling's router checks whether
                    // the network is Wi-Fi and switches on that.
                    if (info != null && info.isConnected()) {
                        enable();
                    } else {
                        disable();
                    }
                }
            };
        }
        return broadcastReceiver;
    }
}
