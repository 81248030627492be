/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   builds a local service from an implementation class. */
package org.teleal.cling.binding;

import org.teleal.cling.model.meta.LocalService;

public interface LocalServiceBinder {
    <T> LocalService<T> read(Class<T> implementation);
}
