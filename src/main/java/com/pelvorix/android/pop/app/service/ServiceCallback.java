/*
 * Callback of a ServiceDelegate that is told the serving address and a map from each file path to
 * its URL.
 */
package com.pelvorix.android.pop.app.service;

import java.util.Map;

/**
 * Hears the addresses at which files are served on the network: each file's path and its URL.
 */
public interface ServiceCallback {
    void onResult(String address, Map<String, String> urls);
}
