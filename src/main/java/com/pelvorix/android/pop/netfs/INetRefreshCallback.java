package com.pelvorix.android.pop.netfs;

/**
 * Handed to a cloud drive's listing, which may tell it of entries that arrive later.
 */
public interface INetRefreshCallback {
}
