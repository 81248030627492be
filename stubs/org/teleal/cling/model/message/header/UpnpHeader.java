/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): no network stack,
   a header value such as a search target. */
package org.teleal.cling.model.message.header;

public class UpnpHeader {
    private final String value;

    public UpnpHeader(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }
}
