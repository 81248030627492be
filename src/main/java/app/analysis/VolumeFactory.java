package app.analysis;

import com.pelvorix.fs.impl.usb.UsbFsException;
import com.pelvorix.fs.impl.usb.fs.ntfs.NtfsVolume;

import java.nio.ByteBuffer;

public class VolumeFactory {
    /**
     * Reads the first 512 bytes and tests them for FAT32 and then NTFS. The first match gets a
     * volume built from the same buffer, so the boot sector is not read twice. Any other content
     * throws a not-supported UsbFsException.
     */
    public static Volume openVolume(String name, PartitionEntry geometry, BlockDevice device) throws UsbFsException {
        Volume volume;
        ByteBuffer buffer = ByteBuffer.allocate(512);
        device.read(0, buffer);

        if (Fat32Volume.isFat32(buffer.array())) {
            volume = new Fat32Volume(name, device, buffer);
        } else if (NtfsVolume.isNtfs(buffer.array())) {
            volume = new NtfsVolume(name, device, buffer);
        } else {
            throw new UsbFsException("unsupported partition type", UsbFsException.ERROR_CODE.USB_ERROR_TYPE_NOT_SUPPORTED);
        }

        return volume;
    }
}
