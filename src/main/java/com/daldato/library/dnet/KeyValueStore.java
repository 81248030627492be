/*
 * Typed get and set of values by string key within a table chosen by openTable; the download tasks
 * use it to keep state between attempts.
 */
package com.daldato.library.dnet;

interface KeyValueStore {

    void openTable(String tableName);

    int getInt(String key, int defValue);

    boolean setInt(String key, int value);

    long getLong(String key, long defValue);

    boolean setLong(String key, long value);

    String getString(String key);

    boolean setString(String key, String value);

    void removeKey(String key);
}
