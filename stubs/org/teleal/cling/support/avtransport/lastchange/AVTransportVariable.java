/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   the AVTransport state variables that the app events. */
package org.teleal.cling.support.avtransport.lastchange;

import android.text.TextUtils;

import org.teleal.cling.support.lastchange.EventedValue;
import org.teleal.cling.support.model.TransportAction;

import java.net.URI;

public class AVTransportVariable {
    public static class AVTransportURI extends EventedValue<URI> {
        public AVTransportURI(URI value) {
            super(value);
        }
    }

    public static class CurrentTrackURI extends EventedValue<URI> {
        public CurrentTrackURI(URI value) {
            super(value);
        }
    }

    public static class TransportState extends EventedValue<org.teleal.cling.support.model.TransportState> {
        public TransportState(org.teleal.cling.support.model.TransportState value) {
            super(value);
        }
    }

    /** Written as a comma-separated list; none is an empty one. */
    public static class CurrentTransportActions extends EventedValue<TransportAction[]> {
        public CurrentTransportActions(TransportAction[] value) {
            super(value);
        }

        @Override
        public String toString() {
            return value == null ? "" : TextUtils.join(",", value);
        }
    }
}
