/*
 * Keeps the static registry of mounted USB storage devices and does the mounting. mountAttached
 * walks the devices the platform reports, takes each one's mass-storage interface and asks for
 * permission where it is missing. It hands permitted devices to mount, which claims the interface,
 * finds its bulk endpoints, builds a SCSI block device over them, opens a volume through
 * openVolume and registers a Device. Every access to the map locks it, and UsbFileSystem and
 * UsbDeviceManager reach devices only through getDevice and getMountedPaths.
 */
package com.pelvorix.fs.impl.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.analysis.BlockDevice;
import app.analysis.PartitionEntry;
import app.analysis.ScsiDeviceFactory;
import app.analysis.Volume;
import app.analysis.VolumeFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
        /**
         * Both stay -1 until setSpace is called; getSpaceInfo takes a negative total as an
         * unreadable file system.
         */
        private long freeSpace = -1;
        private long totalSpace = -1;
        /**
         * Set only by mount, right after construction and before register. There is no setter, so
         * a Device built elsewhere keeps null here.
         */
        private Volume volume;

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
            // An empty label with id "1002" gives "USB 1002".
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

        /** The file system the app reads on it. */
        public Volume getVolume() {
            return volume;
        }
    }

    /**
     * A plain HashMap shared by all threads, so every read and write below synchronizes on it.
     */
    private static final Map<String, Device> devices = new HashMap<String, Device>();

    public static void register(Device device) {
        synchronized (devices) {
            // A device with the same id replaces the earlier one.
            devices.put(device.getId(), device);
        }
    }

    public static void unregister(String id) {
        synchronized (devices) {
            devices.remove(id);
        }
    }

    /** The root paths ("usb://<id>/") of the mounted devices. */
    public static List<String> getMountedPaths() {
        // Filled under the lock into a new list, so the caller can use it while devices come and
        // go; the order follows the HashMap.
        List<String> paths = new ArrayList<String>();
        synchronized (devices) {
            for (String id : devices.keySet()) {
                paths.add("usb://" + id + "/");
            }
        }
        return paths;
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

    /** The action that the main window gets when a USB device is attached (and when it is allowed). */
    public static final String ACTION_USB_DEVICE_ATTACHED = "com.file.android.filemanaget.action.USB_DEVICE_ATTACHED";

    /**
     * Mounts each attached USB mass storage device that the app may use, and gives their paths
     * ("usb://<id>/"). The user is asked to allow the others; the answer comes back to the main
     * window as ACTION_USB_DEVICE_ATTACHED, which mounts them then.
     */
    public static List<String> mountAttached(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<String> paths = new ArrayList<String>();
        for (UsbDevice usb : manager.getDeviceList().values()) {
            UsbInterface storage = null;
            // Only the first mass-storage interface of a device is used.
            for (int i = 0; i < usb.getInterfaceCount() && storage == null; i++) {
                if (usb.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                    storage = usb.getInterface(i);
                }
            }
            String id = String.valueOf(usb.getDeviceId());
            if (storage == null) {
                continue;
            }
            // Devices without permission are skipped for now; UsbManager delivers the user's
            // answer to FileExplorerActivity through this PendingIntent.
            if (!manager.hasPermission(usb)) {
                Intent allowed = new Intent(ACTION_USB_DEVICE_ATTACHED).setClass(context,
                        com.pelvorix.android.pop.view.FileExplorerActivity.class);
                // FLAG_MUTABLE lets the platform add the device and the grant result to the
                // intent. Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent for all
                // devices.
                manager.requestPermission(usb, PendingIntent.getActivity(context, 0, allowed,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                continue;
            }
            try {
                // A device already in the registry is not mounted again, but its path is still
                // returned.
                if (getDevice("usb://" + id) == null) {
                    mount(manager, usb, storage, id);
                }
                paths.add("usb://" + id + "/");
            } catch (Exception e) {
                com.pelvorix.android.util.AppLog.error("usb", "mount failed", e);
            }
        }
        return paths;
    }

    private static void mount(UsbManager manager, UsbDevice usb, UsbInterface storage, String id) throws UsbFsException {
        final UsbDeviceConnection connection = manager.openDevice(usb);
        // Passing true to claimInterface disconnects a kernel driver that holds the interface; a
        // failed open or claim stops the mount.
        if (connection == null || !connection.claimInterface(storage, true)) {
            throw new UsbFsException("Cannot open " + usb.getDeviceName(), UsbFsException.ERROR_CODE.USB_ERROR_INIT_FAIL);
        }
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        for (int i = 0; i < storage.getEndpointCount(); i++) {
            UsbEndpoint endpoint = storage.getEndpoint(i);
            // Of the bulk endpoints, the last IN one carries device-to-host data and the last OUT
            // one host-to-device data; the bulk-only transport needs one of each.
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        final UsbEndpoint bulkIn = in;
        final UsbEndpoint bulkOut = out;
        // Adapts the connection to UsbTransfer. The two-argument calls use a 5000 ms timeout, and
        // bulkTransfer answers the byte count moved or a negative number on failure.
        BlockDevice disk = ScsiDeviceFactory.createScsiDevice(new UsbTransfer() {
            @Override
            public int read(byte[] bytes, int max) {
                return read(bytes, max, 5000);
            }

            @Override
            public int read(byte[] bytes, int max, int timeout) {
                return connection.bulkTransfer(bulkIn, bytes, max, timeout);
            }

            @Override
            public int write(byte[] bytes, int max) {
                return write(bytes, max, 5000);
            }

            @Override
            public int write(byte[] bytes, int max, int timeout) {
                return connection.bulkTransfer(bulkOut, bytes, max, timeout);
            }
        });
        // The product name, or "USB" when there is none, names the volume; NtfsVolume returns this
        // name as its label.
        Volume volume = openVolume(disk, usb.getProductName() == null ? "USB" : usb.getProductName());
        Device device = new Device(id, volume.getLabel());
        device.volume = volume;
        device.setSpace(volume.getFreeSpace(), volume.getTotalSize());
        // Registering last keeps a half-built device out of reach of getDevice.
        register(device);
    }

    /** The disk's file system when it has no partition table, else that of its first readable partition. */
    private static Volume openVolume(final BlockDevice disk, String name) throws UsbFsException {
        try {
            // First tries the whole disk as one volume starting at block 0.
            return VolumeFactory.openVolume(name, new PartitionEntry(0, 0, -1), disk);
        } catch (UsbFsException notAVolume) {
            // On failure, sector 0 is read as an MBR partition table. It holds four 16-byte
            // entries from byte 446, each with its type at byte 4 and its first block and block
            // count at bytes 8 and 12, little-endian.
            ByteBuffer table = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
            disk.read(0, table);
            for (int i = 0; i < 4; i++) {
                int at = 446 + 16 * i;
                // The masks read the type and block numbers as unsigned. For example, the third
                // entry (i = 2) starts at 446 + 32 = 478, with its type at 482 and its first block
                // at 486.
                final PartitionEntry partition = new PartitionEntry(table.get(at + 4) & 0xFF,
                        table.getInt(at + 8) & 0xFFFFFFFFL, table.getInt(at + 12) & 0xFFFFFFFFL);
                // Type 0 marks an empty slot.
                if (partition.type == 0) {
                    continue;
                }
                // A partition at block 2048 on a disk of 512-byte blocks starts at byte 1048576.
                // The wrapper below adds this offset to every read and write, so the volume sees
                // the start of its partition as byte 0.
                final long offset = partition.firstBlock * disk.getBlockSize();
                try {
                    return VolumeFactory.openVolume(name, partition, new BlockDevice() {
                        @Override
                        public void read(long startByte, ByteBuffer dest) {
                            disk.read(offset + startByte, dest);
                        }

                        @Override
                        public void write(long startByte, ByteBuffer src) {
                            disk.write(offset + startByte, src);
                        }

                        @Override
                        public void close() {
                            // Closing the partition's device closes the whole disk.
                            disk.close();
                        }

                        @Override
                        public int getBlockSize() {
                            return disk.getBlockSize();
                        }
                    });
                } catch (UsbFsException e) {
                    // not a type the app reads: try the next partition
                }
            }
            // When no partition opens, the error from the whole-disk attempt is the one reported.
            throw notAVolume;
        }
    }
}
