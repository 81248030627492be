/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): no network stack,
   with no network stack a search sends nothing: devices come only from the registry. */
package org.teleal.cling.protocol;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.header.UpnpHeader;

public class ProtocolFactory {
    private final UpnpService upnpService;

    public ProtocolFactory(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public UpnpService getUpnpService() {
        return upnpService;
    }

    /** The search to send for that target, waiting up to mx seconds for answers. */
    public Runnable createSendingSearch(final UpnpHeader searchTarget, final int mx) {
        // Both arguments are ignored; Cling's search multicasts the target to the network.
        return new Runnable() {
            @Override
            public void run() {
                // Answers would arrive as devices added to the registry; no network is reached.
            }
        };
    }
}
