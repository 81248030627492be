/*
 * Wraps one JmDNS instance bound to the device's local address and named after the device model
 * and an id. The constructor takes a Wi-Fi multicast lock that is not reference counted before
 * creating JmDNS, and releases it if creation fails; close releases it too. Browsing adds one
 * shared ServiceListener per type. An addition triggers a resolution request, and only resolved
 * services with an IPv4 address reach the ZeroconfListener, while removals are passed on as they
 * come. After close, browse and unregisterService find a null jmdns and do nothing.
 */
package com.pelvorix.android.pop.zeroconf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelvorix.android.util.AddressUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * mDNS on the local network (JmDNS): announces this device's service and browses for the
 * services of other devices, telling its listener of each one found (resolved) and lost.
 * Bound to this device's LAN address; holds the Wi-Fi multicast lock while open.
 */
public class ZeroconfManager {
    /** The DNS-SD type of the app's device service. */
    public static final String SERVICE_TYPE = "_filemanager._tcp.local.";

    private final Context context;
    private final int id;
    /**
     * Null once close has run; methods copy it to a local first so a concurrent close cannot null
     * it partway through a call.
     */
    private JmDNS jmdns;
    private WifiManager.MulticastLock multicastLock;
    /**
     * Read into a local in each callback, since JmDNS events may arrive on other threads while
     * close sets this to null.
     */
    private ZeroconfListener listener;
    /**
     * One listener instance serves every browsed type, which also lets browse's timer remove it by
     * identity.
     */
    private final ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void serviceAdded(ServiceEvent event) {
            // the address comes with the resolution, reported by serviceResolved
            event.getDNS().requestServiceInfo(event.getType(), event.getName(), true);
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            ZeroconfListener l = listener;
            if (l != null) {
                // toService accepts a null info, so a lost service may reach the listener with
                // only its name and type and no address.
                l.onServiceLost(toService(event.getInfo(), event.getName(), event.getType()));
            }
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            ZeroconfService service = toService(event.getInfo(), event.getName(), event.getType());
            ZeroconfListener l = listener;
            // A resolution without an IPv4 address, such as an IPv6-only service, is dropped
            // instead of reported as found.
            if (l != null && service.isResolved()) {
                l.onServiceFound(service);
            }
        }
    };

    /**
     * Opens mDNS on this device's LAN address; id tells the instances of one device apart in the
     * name the responder goes by. Throws when there is no address to bind to.
     */
    public ZeroconfManager(Context context, int id) throws IOException {
        // Only the application context is kept, so the manager never holds an activity alive.
        this.context = context.getApplicationContext();
        this.id = id;
        // The lock is taken only after this check, so a throw here leaves nothing to release.
        String local = AddressUtils.getLocalIpAddress();
        if (local == null) {
            throw new IOException("no local network address");
        }
        acquireMulticastLock();
        try {
            // The responder's name is the device model plus the id, e.g. model "X" and id 2 give
            // "X-2".
            jmdns = JmDNS.create(InetAddress.getByName(local), Build.MODEL + "-" + id);
        } catch (IOException e) {
            // Releasing before rethrowing keeps the multicast lock from staying held when there is
            // no manager to close it.
            releaseMulticastLock();
            throw e;
        }
    }

    public void setListener(ZeroconfListener listener) {
        this.listener = listener;
    }

    /**
     * Announces this device as name of the given type on port; other devices see it under
     * "<device model>-<name>".
     */
    public void registerService(String type, String name, int port) throws IOException {
        // The device model is put before the given name, so the same name on two device models
        // stays distinct.
        jmdns.registerService(ServiceInfo.create(type, Build.MODEL + "-" + name, port, ""));
    }

    /**
     * Browses for the given service types; each service found is told to the listener once
     * resolved. A timeout above 0 (ms) ends the browse after that long.
     */
    public void browse(List<String> types, final int timeout) {
        // Copied once so the timer thread removes listeners from the same instance it added them
        // to, even after close clears the field.
        final JmDNS dns = jmdns;
        if (dns == null) {
            return;
        }
        for (final String type : types) {
            dns.addServiceListener(type, serviceListener);
        }
        // A timeout of 0 or below leaves the listeners in place until close.
        if (timeout > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt cuts the wait short, and the listeners are still removed.
                        Thread.sleep(timeout);
                    } catch (InterruptedException ignored) {
                    }
                    // types is read again on the timer thread, so the caller must not change the
                    // list during the timeout.
                    for (String type : types) {
                        dns.removeServiceListener(type, serviceListener);
                    }
                }
            }).start();
        }
    }

    /** Withdraws this device's services; mDNS stays open. */
    public void unregisterService() {
        JmDNS dns = jmdns;
        if (dns != null) {
            // Browsing listeners and the multicast lock stay in place, so the same manager can
            // register again.
            dns.unregisterAllServices();
        }
    }

    /** Withdraws this device's services and closes mDNS. */
    public void close() {
        JmDNS dns = jmdns;
        // The field and listener are cleared before closing, so callbacks that arrive during close
        // find no listener and do nothing.
        jmdns = null;
        listener = null;
        if (dns != null) {
            dns.unregisterAllServices();
            try {
                dns.close();
            } catch (IOException ignored) {
            }
        }
        // Runs even when mDNS was already closed; releaseMulticastLock clears the field, so a
        // second close releases nothing.
        releaseMulticastLock();
    }

    private static ZeroconfService toService(ServiceInfo info, String name, String type) {
        ZeroconfService service = new ZeroconfService();
        service.name = name;
        service.type = type;
        if (info != null) {
            // Only the first IPv4 address is kept; with none, address stays null and isResolved is
            // false.
            Inet4Address[] addresses = info.getInet4Addresses();
            if (addresses != null && addresses.length > 0) {
                service.address = addresses[0];
            }
            service.port = info.getPort();
            // Text-record values are kept as raw bytes, and decoding is left to the listener.
            Enumeration<String> keys = info.getPropertyNames();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                service.getTxtRecords().put(key, info.getPropertyBytes(key));
            }
        }
        return service;
    }

    private void acquireMulticastLock() {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                multicastLock = wifi.createMulticastLock("zeroconf-" + id);
                // Not reference counted, so one release frees it however many times acquire ran.
                multicastLock.setReferenceCounted(false);
                multicastLock.acquire();
            }
        } catch (Exception ignored) {
            multicastLock = null;
        }
    }

    private void releaseMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }
}
