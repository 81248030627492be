package com.pelvorix.fs.impl.usb;

/**
 * USB storage lookups for the storage panels; device lookup is the registry of UsbStorageManager.
 */
public class UsbDeviceManager extends UsbStorageManager {

    /**
     * {free, total} bytes of the device a path lives on. Throws when no device is mounted for it,
     * or when its file system did not report space (a type this app cannot read).
     */
    public static long[] getSpaceInfo(String path) throws UsbFsException {
        Device device = getDevice(path);
        if (device == null) {
            throw new UsbFsException("No USB device for " + path,
                    UsbFsException.ERROR_CODE.USB_ERROR_OPERATION_FAILED);
        }
        // Space stays -1 until mount sets it, and an NTFS volume reports -1. A volume the app
        // cannot read therefore ends up in this branch.
        if (device.getTotalSpace() < 0) {
            throw new UsbFsException("Unsupported USB file system",
                    UsbFsException.ERROR_CODE.USB_ERROR_TYPE_NOT_SUPPORTED);
        }
        return new long[]{device.getFreeSpace(), device.getTotalSpace()};
    }
}
