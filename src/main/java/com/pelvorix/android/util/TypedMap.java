/*
 * Adds typed getters to a plain string-keyed HashMap, so values stored as objects or as text can
 * be read back as booleans, numbers or strings. Each getter falls back to false, a default or null
 * instead of throwing. getInt goes through getLong, so both parse text the same way.
 */
package com.pelvorix.android.util;

import java.util.HashMap;

/**
 * Extra values by name, with getters that turn a missing or differently typed value into a
 * default.
 */
public class TypedMap extends HashMap<String, Object> {

    /** A Boolean value, or "true"/"false" text; false otherwise. */
    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // parseBoolean ignores case, so "TRUE" gives true; any other text, "yes" included, gives
        // false.
        return value instanceof String && Boolean.parseBoolean((String) value);
    }

    /** A Boolean value, or "true"/"false" text; def when missing or of another type. */
    public boolean getBoolean(String key, boolean def) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only text equal to true or false, ignoring case, replaces def; "yes" or "1" returns def.
        if (value instanceof String && ("true".equalsIgnoreCase((String) value)
                || "false".equalsIgnoreCase((String) value))) {
            return Boolean.parseBoolean((String) value);
        }
        return def;
    }

    /** A number (narrowed to int) or numeric text; def when missing or not a number. */
    public int getInt(String key, int def) {
        // The cast keeps the low 32 bits: 4294967297 becomes 1. def passes through the widening
        // and narrowing unchanged.
        return (int) getLong(key, def);
    }

    /** A number or numeric text; def when missing or not a number. */
    public long getLong(String key, long def) {
        Object value = get(key);
        if (value instanceof Number) {
            // Fractions are truncated: a Double of 2.9 gives 2.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Spaces are trimmed, but "3.5" or "0x10" fails and returns def.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** The value as text (non-strings through toString), or null when missing. */
    public String getString(String key) {
        return getString(key, null);
    }

    /** The value as text (non-strings through toString), or def when missing. */
    public String getString(String key, String def) {
        Object value = get(key);
        // A key mapped to null and an absent key both give def.
        return value == null ? def : value.toString();
    }
}
