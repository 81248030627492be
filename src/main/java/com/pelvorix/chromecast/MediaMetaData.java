/*
 * A plain holder; ChromeCastImpl.loadMedia reads only imageUrl from it.
 */
package com.pelvorix.chromecast;

/** What is sent along with a media: the address of its artwork snapshot. */
public class MediaMetaData {
    public String imageUrl;
}
