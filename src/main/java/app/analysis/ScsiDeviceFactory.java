/*
 * Wraps a USB transfer in a SCSI-driven device, exposed only as a BlockDevice.
 */
package app.analysis;

import com.pelvorix.fs.impl.usb.UsbTransfer;
import com.pelvorix.fs.impl.usb.driver.scsi.UsbScsiDevice;

public class ScsiDeviceFactory {
    public static BlockDevice createScsiDevice(UsbTransfer transfer) {
        return new UsbScsiDevice(transfer);
    }
}
