/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): no network stack,
   it names the executor for asynchronous work and the addresses the service binds to. */
package org.teleal.cling;

import java.net.InetAddress;
import java.util.concurrent.Executor;

public interface UpnpServiceConfiguration {
    Executor getAsyncProtocolExecutor();

    NetworkAddressFactory createNetworkAddressFactory();

    interface NetworkAddressFactory {
        InetAddress[] getBindAddresses();
    }
}
