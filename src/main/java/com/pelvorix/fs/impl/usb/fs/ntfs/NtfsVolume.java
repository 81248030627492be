/*
 * isNtfs decides from the boot sector whether this type applies. An instance keeps only the name
 * it was given, which serves as its label, while its root and space answers are fixed.
 */
package com.pelvorix.fs.impl.usb.fs.ntfs;

import app.analysis.BlockDevice;
import app.analysis.UsbFileHandle;
import app.analysis.Volume;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * An NTFS volume, told by its boot sector. The app cannot read NTFS: it has no root folder and
 * reports no space (-1), which callers take for a type they cannot read.
 */
public class NtfsVolume implements Volume {
    private final String name;

    public static boolean isNtfs(byte[] bootSector) {
        // Compares the four bytes at offset 3 with "NTFS"; a sector shorter than 7 bytes makes the
        // String constructor throw.
        return new String(bootSector, 3, 4, StandardCharsets.US_ASCII).equals("NTFS");
    }

    public NtfsVolume(String name, BlockDevice device, ByteBuffer bootSector) {
        this.name = name;
    }

    @Override
    public UsbFileHandle getRootDirectory() {
        return null;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public long getTotalSize() {
        return -1;
    }

    @Override
    public long getFreeSpace() {
        return -1;
    }
}
