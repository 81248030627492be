/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): no network stack,
   the transport that the service enables and disables. */
package org.teleal.cling.transport;

public interface Router {
    boolean enable();

    boolean disable();
}
