/*
 * Plain holder filled by ZeroconfManager.toService; isResolved tests only for an IPv4 address, so
 * port and text records may be set while the service still counts as unresolved.
 */
package com.pelvorix.android.pop.zeroconf;

import java.net.Inet4Address;
import java.util.HashMap;
import java.util.Map;

/**
 * A service seen on the local network: its instance name and, once resolved, its IPv4 address,
 * port and text records.
 */
public class ZeroconfService {
    public String name;
    public String type;
    public Inet4Address address;
    public int port;
    private final Map<String, byte[]> txtRecords = new HashMap<String, byte[]>();

    public boolean isResolved() {
        return address != null;
    }

    public Map<String, byte[]> getTxtRecords() {
        return txtRecords;
    }
}
