/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   where media is played from. */
package org.teleal.cling.support.model;

/**
 * Only three of Cling's storage media exist here.
 */
public enum StorageMedium {
    UNKNOWN, NETWORK, NONE
}
