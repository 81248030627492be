/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   what a transport can be asked to do. */
package org.teleal.cling.support.model;

public enum TransportAction {
    Play, Stop, Pause, Seek, Next, Previous, Record
}
