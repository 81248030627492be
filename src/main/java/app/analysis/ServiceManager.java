/*
 * Shares local files over the network through the StreamServer singleton. For each address it
 * keeps a map from each file path to the URL it was shared at. start adds to that address's map,
 * check can vet items beforehand, getResults reads the map, and stop clears all maps and the
 * callback.
 */
package app.analysis;

import com.pelvorix.android.pop.app.service.ServiceCallback;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StreamServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves local files to the network over HTTP (StreamServer) at this phone's address; the URLs
 * given for each address are kept until stop.
 */
public class ServiceManager {
    private static ServiceManager instance;
    private final Map<String, Map<String, String>> results = new HashMap<>();
    private ServiceCallback callback;

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /** Serves the files at address; with notify the callback hears their URLs. */
    public synchronized void start(String address, ServiceCallback callback, ArrayList<ServiceItem> items, boolean notify) {
        // A null callback keeps the earlier one, so a later start can still notify a listener set
        // before.
        if (callback != null) {
            this.callback = callback;
        }
        Map<String, String> urls = results.get(address);
        if (urls == null) {
            urls = new LinkedHashMap<>();
            results.put(address, urls);
        }
        try {
            for (ServiceItem item : items) {
                // Sharing a path again replaces its URL. An IOException stops the loop; URLs of
                // items already shared are kept and the remaining items are dropped.
                urls.put(item.path, StreamServer.getInstance().share(address, item.path, true));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The callback receives the live map, not a copy, so later starts to the same address
        // change what it holds.
        if (notify && this.callback != null) {
            this.callback.onResult(address, urls);
        }
    }

    /** Every item is a local file that can be read. */
    public boolean check(ArrayList<ServiceItem> items) {
        for (ServiceItem item : items) {
            if (!PathUtils.isLocalPath(item.path) || !new File(item.path).canRead()) {
                return false;
            }
        }
        return true;
    }

    public synchronized void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    /** The URLs of the files served at address, by path; null when none were. */
    public synchronized Map<String, String> getResults(String address) {
        return results.get(address);
    }

    public synchronized void stop() {
        results.clear();
        callback = null;
    }
}
