package com.pelvorix.fs.impl.usb;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of mounted USB storage devices, keyed by the device id in "usb://<id>/..." paths.
 * The code that mounts a device registers it here with its label and space.
 */
public class UsbStorageManager {

    /**
     * One mounted USB storage device.
     */
    public static class Device {
        private final String id;
        private final String label;
        private long freeSpace = -1;
        private long totalSpace = -1;

        public Device(String id, String label) {
            this.id = id;
            this.label = label;
        }

        public String getId() {
            return id;
        }

        /**
         * Volume label; may be empty.
         */
        public String getLabel() {
            return label;
        }

        /**
         * Label, or "USB <id>" when the volume has none.
         */
        public String getDisplayName() {
            return label == null || label.length() == 0 ? "USB " + id : label;
        }

        public void setSpace(long freeSpace, long totalSpace) {
            this.freeSpace = freeSpace;
            this.totalSpace = totalSpace;
        }

        public long getFreeSpace() {
            return freeSpace;
        }

        public long getTotalSpace() {
            return totalSpace;
        }
    }

    private static final Map<String, Device> devices = new HashMap<String, Device>();

    public static void register(Device device) {
        synchronized (devices) {
            devices.put(device.getId(), device);
        }
    }

    public static void unregister(String id) {
        synchronized (devices) {
            devices.remove(id);
        }
    }

    /**
     * "usb://1234/a/b" gives "1234"; null for other paths.
     */
    public static String getDeviceId(String path) {
        if (path == null || !path.startsWith("usb://")) return null;
        String rest = path.substring("usb://".length());
        int slash = rest.indexOf('/');
        return slash >= 0 ? rest.substring(0, slash) : rest;
    }

    /**
     * The mounted device a path lives on, or null.
     */
    public static Device getDevice(String path) {
        String id = getDeviceId(path);
        if (id == null) return null;
        synchronized (devices) {
            return devices.get(id);
        }
    }
}
