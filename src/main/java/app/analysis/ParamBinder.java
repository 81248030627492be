/*
 * Closeable binder that takes null, string, blob, double or long values at an integer index.
 */
package app.analysis;

import java.io.Closeable;

public interface ParamBinder extends Closeable {
    void bindNull(int index);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);
}
