/*
 * Plain mutable record filled by a drive: public fields for what every drive reports, and an
 * extras map, made on the first putExtra, for values a drive adds under its own keys.
 */
package com.pelvorix.android.pop.netfs;

import java.util.HashMap;

/**
 * A cloud drive's description of one entry, as the drive reported it (times in milliseconds).
 */
public class NetFileInfo {
    public String path;
    public String name;
    public long lastModifiedTime;
    public boolean readable;
    public boolean writable;
    public boolean hidden;
    public boolean isDirectory;
    public long size;
    public int folder_type;
    private HashMap<String, Object> extras;

    public void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }

    /**
     * Before any putExtra there is no map, and every key reads as null.
     */
    public Object getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }
}
