package app.analysis;

import java.io.Closeable;
import java.nio.ByteBuffer;

/**
 * Node on a mounted USB volume, either file or directory. It offers byte-offset reads and writes
 * through ByteBuffers, navigation and changes to children, and timestamps and flags.
 */
public interface UsbFileHandle extends Closeable {
    String getName();

    long getSize();

    UsbFileHandle getParent();

    UsbFileHandle[] listChildren();

    String[] listNames();

    UsbFileHandle getChild(String name);

    UsbFileHandle createDirectory(String name);

    void createFile(String name);

    void read(long startByte, ByteBuffer dest);

    void write(long startByte, ByteBuffer src);

    void flush();

    /**
     * Redeclared without IOException, so callers through this interface need not catch it.
     */
    @Override
    void close();

    void removeChild(UsbFileHandle abstractFileHandle);

    void addChild(UsbFileHandle realFileHandle);

    void delete();

    long getCreationTime();

    long getModifiedTime();

    boolean isDirectory();

    boolean isHidden();

    boolean isReadOnly();
}
