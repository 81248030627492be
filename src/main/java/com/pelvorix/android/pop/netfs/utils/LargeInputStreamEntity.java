/*
 * Adds only a constructor: the stream and its long length go straight to InputStreamEntity, which
 * returns that length as the content length.
 */
package com.pelvorix.android.pop.netfs.utils;

import org.apache.http.entity.InputStreamEntity;

import java.io.InputStream;

/**
 * A request body of a known length (a long, so past 2 GB) streamed from an input stream; the
 * body stops at that length even when the stream holds more.
 */
public class LargeInputStreamEntity extends InputStreamEntity {

    public LargeInputStreamEntity(InputStream in, long length) {
        super(in, length);
    }
}
