/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a ConnectionManager service with the protocols its device can take in. */
package org.teleal.cling.support.connectionmanager;

import android.text.TextUtils;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.support.model.ProtocolInfo;

import java.util.ArrayList;
import java.util.List;

@UpnpServiceType("ConnectionManager")
public class ConnectionManagerService {
    protected final List<ProtocolInfo> sinkProtocolInfo = new ArrayList<>();

    /** The sink protocols, comma-separated. */
    @UpnpAction(out = {@UpnpOutputArgument(name = "Sink")})
    public String getProtocolInfo() {
        return TextUtils.join(",", sinkProtocolInfo);
    }
}
