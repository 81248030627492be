/*
 * Listener for mDNS services whose default methods chain found to added and lost to removed, so an
 * implementer overrides either pair; overriding onServiceFound without calling the default means
 * onServiceAdded is never called.
 */
package com.pelvorix.android.pop.zeroconf;

/**
 * Told of the services a ZeroconfManager finds and loses. Its callers name the two events in two
 * ways (found/lost and added/removed); the manager calls found and lost, which pass on to the
 * other pair unless a listener takes them itself.
 */
public interface ZeroconfListener {

    default void onServiceFound(ZeroconfService service) {
        onServiceAdded(service);
    }

    default void onServiceLost(ZeroconfService service) {
        onServiceRemoved(service);
    }

    default void onServiceAdded(ZeroconfService service) {
    }

    default void onServiceRemoved(ZeroconfService service) {
    }
}
