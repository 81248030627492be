/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   owns the implementation of a local service. */
package org.teleal.cling.model;

public interface ServiceManager<T> {
    T getImplementation();
}
