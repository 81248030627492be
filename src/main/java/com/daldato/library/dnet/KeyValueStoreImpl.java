/*
 * Emulates named tables in one private SharedPreferences file by prefixing each key with the open
 * table name and a slash. openTable only changes that prefix for later calls; nothing is created
 * or moved. Setters commit synchronously and return whether the write succeeded.
 */
package com.daldato.library.dnet;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * KeyValueStore in one preferences file: the entries of a table are stored as "table/key".
 * Removing the key that names the open table drops the whole table.
 */
class KeyValueStoreImpl implements KeyValueStore {
    private final SharedPreferences prefs;
    private String table;

    KeyValueStoreImpl(Context context, String name, String table) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.table = table;
    }

    @Override
    public void openTable(String tableName) {
        table = tableName;
    }

    private String name(String key) {
        return table + "/" + key;
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(name(key), defValue);
    }

    @Override
    public boolean setInt(String key, int value) {
        return prefs.edit().putInt(name(key), value).commit();
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(name(key), defValue);
    }

    @Override
    public boolean setLong(String key, long value) {
        return prefs.edit().putLong(name(key), value).commit();
    }

    @Override
    public String getString(String key) {
        // A missing key reads as null.
        return prefs.getString(name(key), null);
    }

    @Override
    public boolean setString(String key, String value) {
        return prefs.edit().putString(name(key), value).commit();
    }

    @Override
    public void removeKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        // A key equal to the table name clears the table. With table "a", removeKey("a") removes
        // "a/x" and "a/y" but not "ab/x", while removeKey("x") removes only "a/x".
        if (key.equals(table)) {
            for (String stored : prefs.getAll().keySet()) {
                if (stored.startsWith(table + "/")) {
                    editor.remove(stored);
                }
            }
        } else {
            editor.remove(name(key));
        }
        editor.commit();
    }
}
