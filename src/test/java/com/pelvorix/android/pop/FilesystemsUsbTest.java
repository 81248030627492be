package com.pelvorix.android.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Parcelable;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.UsbMonitorActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.impl.usb.ImageUsbStick;
import com.pelvorix.fs.impl.usb.UsbStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** A USB stick (a FAT32 image made by mkfs.fat) attached to the phone, read and written by the app's own FAT code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilesystemsUsbTest.StickConnection.class)
public class FilesystemsUsbTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The connection to the attached device hands its bulk transfers to the stick. */
    @Implements(UsbDeviceConnection.class)
    public static class StickConnection {
        static ImageUsbStick stick;

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) throws Exception {
            return stick.transfer(endpoint.getDirection() == UsbConstants.USB_DIR_IN, buffer, offset, length);
        }
    }

    @Before
    public void reset() {
        FsPages.reset();
    }

    @After
    public void detach() throws Exception {
        detachStick();
    }

    /** Forgets the mounted stick and closes its image. */
    static void detachStick() throws Exception {
        UsbStorageManager.unregister("0");
        StickConnection.stick.close();
    }

    private static String tool(File image, String... args) throws Exception {
        String[] command = Arrays.copyOf(args, args.length + 2);
        command[args.length] = "-i";
        command[args.length + 1] = image.getPath();
        return LoopbackServers.run(command);
    }

    /**
     * A FAT32 stick (a.txt "hello", a folder "Holiday Photos") made in image and attached: from
     * the start to the main window, the system then starts the app's USB screen, which hands the
     * device on to a main window, returned.
     */
    static FileExplorerActivity attachStick(TemporaryFolder tmp, File image) throws Exception {
        LoopbackServers.run("mkfs.fat", "-C", "-F", "32", "-n", "STICK", image.getPath(), "40000");
        File hello = tmp.newFile("a.txt");
        Files.write(hello.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        LoopbackServers.run("mcopy", "-i", image.getPath(), hello.getPath(), "::/a.txt");
        LoopbackServers.run("mmd", "-i", image.getPath(), "::/Holiday Photos");
        // The FS information sector's next-free hint is left at the last cluster, so the next
        // allocation has to go on from the table's start.
        try (java.nio.channels.FileChannel fat = java.nio.channels.FileChannel.open(image.toPath(),
                java.nio.file.StandardOpenOption.READ, java.nio.file.StandardOpenOption.WRITE)) {
            java.nio.ByteBuffer boot = java.nio.ByteBuffer.allocate(512).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            fat.read(boot, 0);
            int sectorSize = boot.getShort(11);
            long dataSectors = boot.getInt(32) - boot.getShort(14) - boot.get(16) * (long) boot.getInt(36);
            java.nio.ByteBuffer hint = java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            hint.putInt(0, (int) (dataSectors / boot.get(13) + 1));
            fat.write(hint, (long) boot.getShort(48) * sectorSize + 492);
        }
        StickConnection.stick = new ImageUsbStick(image);

        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface storage = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50);
        storage.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "one", 0, 50);
        configuration.setInterfaces(new Parcelable[]{storage});
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker", "Stick", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());

        StartPath.startToMain();
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(usb, true);
        // The system starts the app's USB screen, which hands the device on to the main window.
        UsbMonitorActivity monitor = Robolectric.buildActivity(UsbMonitorActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup().get();
        return (FileExplorerActivity) StartPath.next(monitor);
    }

    @Test
    public void attachedStickListsAndCopiesBothWays() throws Exception {
        File image = new File(tmp.getRoot(), "stick.img");
        FileExplorerActivity main = attachStick(tmp, image);
        assertEquals("usb://0/", main.getCurrentPath());
        assertEquals(Arrays.asList("Holiday Photos", "a.txt"), FsPages.awaitNames(main, "a.txt"));

        File local = new File(Environment.getExternalStorageDirectory(), "work");
        new File(local, "in").mkdirs();
        byte[] data = new byte[300_000];
        new java.util.Random(3).nextBytes(data);
        Files.write(new File(local, "photo.jpg").toPath(), data);
        TasksFileOpsTest.goTo(main, local);
        TasksFileOpsTest.select(main, "photo.jpg");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        main.openPath("usb://0/Holiday Photos/");
        FsPages.idle();
        TasksFileOpsTest.paste(main);
        FsPages.awaitNames(main, "photo.jpg");

        main.openPath("usb://0/");
        FsPages.awaitNames(main, "a.txt");
        TasksFileOpsTest.select(main, "a.txt");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        TasksFileOpsTest.goTo(main, new File(local, "in"));
        TasksFileOpsTest.paste(main);
        FsPages.await(() -> "hello".equals(TasksFileOpsTest.readQuietly(new File(local, "in/a.txt"))));

        // What the app wrote is on the image, read back by mtools, and the file system is sound.
        File back = new File(tmp.getRoot(), "back.jpg");
        LoopbackServers.run("mcopy", "-i", image.getPath(), "::/Holiday Photos/photo.jpg", back.getPath());
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        LoopbackServers.run("fsck.fat", "-n", image.getPath());
    }
}
