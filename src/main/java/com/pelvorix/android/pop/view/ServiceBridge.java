/*
 * Forwards service start, check and stop requests to the shared ServiceManager instance and hands
 * it the caller's callback.
 */
package com.pelvorix.android.pop.view;

import com.pelvorix.android.pop.app.service.ServiceCallback;
import com.pelvorix.android.pop.app.service.ServiceDelegate;
import com.pelvorix.android.util.AddressUtils;

import app.analysis.ServiceItem;
import app.analysis.ServiceManager;

import java.util.ArrayList;
import java.util.Map;

public class ServiceBridge implements ServiceDelegate {

    private ServiceCallback callback;

    @Override
    public void start(ArrayList<ServiceItem> fileList) {
        // Without a LAN address nothing starts and the callback is not called. Until setCallback
        // runs, the manager is handed a null callback.
        if (AddressUtils.hasLanAddress()) {
            ServiceManager.getInstance().start(AddressUtils.getLocalIpAddress(), this.callback, fileList, true);
        }
    }

    @Override
    public boolean check(ArrayList<ServiceItem> paths) {
        return ServiceManager.getInstance().check(paths);
    }

    @Override
    public void setCallback(ServiceCallback callback) {
        this.callback = callback;
        ServiceManager service = ServiceManager.getInstance();
        service.setCallback(callback);

        // Results already held for the current local address are delivered right away, so a caller
        // sees earlier results on registration; paths may be null here.
        Map<String, String> paths = service.getResults(AddressUtils.getLocalIpAddress());
        if (paths != null && !paths.isEmpty()) {
            callback.onResult(null, null);
        }
        callback.onResult(null, paths);
    }

    @Override
    public void stop() {
        ServiceManager.getInstance().stop();
    }
}
