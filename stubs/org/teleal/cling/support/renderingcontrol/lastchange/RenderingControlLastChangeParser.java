/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   the RenderingControl event namespace. */
package org.teleal.cling.support.renderingcontrol.lastchange;

import org.teleal.cling.support.lastchange.LastChangeParser;

public class RenderingControlLastChangeParser extends LastChangeParser {
    @Override
    protected String getNamespace() {
        return "urn:schemas-upnp-org:metadata-1-0/RCS/";
    }
}
