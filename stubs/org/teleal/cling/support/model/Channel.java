/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   audio channels. */
package org.teleal.cling.support.model;

/**
 * Only three of Cling's UPnP channels exist here.
 */
public enum Channel {
    Master, LF, RF
}
