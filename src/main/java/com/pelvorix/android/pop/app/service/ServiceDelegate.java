/*
 * File server interface: it is started with a list of ServiceItem entries, stopped with stop, and
 * reports its addresses through the ServiceCallback given to setCallback.
 */
package com.pelvorix.android.pop.app.service;

import app.analysis.ServiceItem;

import java.util.ArrayList;

/**
 * Serves files to the other devices on the network.
 */
public interface ServiceDelegate {
    void start(ArrayList<ServiceItem> fileList);

    boolean check(ArrayList<ServiceItem> paths);

    void setCallback(ServiceCallback callback);

    void stop();
}
