/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   binds to the Wi-Fi address and runs asynchronous work on a thread pool. */
package org.teleal.cling.android;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.teleal.cling.UpnpServiceConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidUpnpServiceConfiguration implements UpnpServiceConfiguration {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    protected final WifiManager wifiManager;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public Executor getAsyncProtocolExecutor() {
        return EXECUTOR;
    }

    /** The Wi-Fi interface's address (none while Wi-Fi has no address). */
    public NetworkAddressFactory createNetworkAddressFactory() {
        return new NetworkAddressFactory() {
            @Override
            public InetAddress[] getBindAddresses() {
                WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
                int ip = info == null ? 0 : info.getIpAddress();
                if (ip == 0) {
                    return new InetAddress[0];
                }
                try {
                    return new InetAddress[]{InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8),
                            (byte) (ip >> 16), (byte) (ip >> 24)})};
                } catch (UnknownHostException e) {
                    return new InetAddress[0];
                }
            }
        };
    }
}
