package app.analysis;

/**
 * Mounted filesystem exposing its root directory, label and space figures.
 */
public interface Volume {
    UsbFileHandle getRootDirectory();

    String getLabel();

    long getTotalSize();

    long getFreeSpace();
}
