/*
 * Robolectric tests that start the app's entry points the way the system does. Each intent is
 * first resolved through the package manager to confirm the manifest picks the expected activity,
 * and that activity is then built with the intent. The cases are an image from another app shown
 * in the viewer, an unreadable image closing the viewer, and a USB attach bringing the main window
 * forward. The main window is started before each test.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.pelvorix.android.pop.app.PopRemoteImageBrowser;
import com.pelvorix.android.pop.app.UsbMonitorActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The app's entry points that the system or another app starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreEntryPointsTest {
    private File root;
    private FileExplorerActivity main;

    @Before
    public void start() {
        PermissionState.getInstance().setState(-1);
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        main = StartPath.startToMain();
    }

    /** The activity that the system picks for intent, started with it. */
    private Activity resolveAndStart(Intent intent, Class<? extends Activity> expected) {
        // Flags 0 resolves like a plain start; null means no intent filter matches.
        ResolveInfo info = main.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing handles " + intent, info);
        assertEquals(expected.getName(), info.activityInfo.name);
        // Making the intent explicit gives the activity what the system would deliver once it has
        // picked the component.
        intent.setClassName(main, info.activityInfo.name);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void anImageSentByAnotherAppOpensInTheViewer() throws IOException {
        File png = new File(root, "shot.png");
        // A solid red 30 by 20 bitmap, so the size and one pixel can be checked after the round
        // trip through PNG.
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(png), "image/png");
        Activity viewer = resolveAndStart(view, PopRemoteImageBrowser.class);

        // The ImageView is taken to be the first child of the viewer's content root; the cast
        // fails if the layout changes.
        ImageView image = (ImageView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // The drawable is set later, so this polls up to 250 rounds of idle and 20 ms sleep, about
        // 5 s.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            StartPath.idle();
            sleep();
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
        // PNG is lossless, so the pixel at (5, 5) is still exactly red.
        assertEquals(Color.RED, shown.getPixel(5, 5));
    }

    @Test
    public void anImageThatCannotBeReadClosesTheViewer() {
        Intent view = new Intent(Intent.ACTION_VIEW);
        // This file is never created.
        view.setDataAndType(Uri.fromFile(new File(root, "missing.png")), "image/png");
        Activity viewer = resolveAndStart(view, PopRemoteImageBrowser.class);
        for (int i = 0; i < 250 && !viewer.isFinishing(); i++) {
            StartPath.idle();
            sleep();
        }
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void attachingAUsbDeviceBringsTheMainWindowForward() {
        Activity usb = resolveAndStart(new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"),
                UsbMonitorActivity.class);
        Intent next = shadowOf(usb).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP means an existing main window in the task is brought back and the activities
        // above it are closed, rather than a second one being stacked.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(usb.isFinishing());
    }

    /**
     * The 20 ms pause shared by polling loops in other tests. An interrupt becomes an
     * AssertionError, so the test fails instead of going on early.
     */
    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
