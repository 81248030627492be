/*
 * Checks that an image tapped in the file list opens in the image viewer with its whole folder,
 * and that horizontal swipes move through that folder's pictures. Three PNGs of widths 10, 20 and
 * 30 are written, so the width of the bitmap on screen tells which file is showing. The test waits
 * for each width before it checks the title and the strip below the picture.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelvorix.android.pop.app.PopRemoteImageBrowser;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Images: one tapped in the main window opens in the viewer, and a swipe shows the folder's next. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaImageViewerTest {

    /** A picture as wide as width, so that the shown one tells which it is. */
    private static void picture(File folder, String name, int width) throws IOException {
        // The folder may not exist yet on the test's external storage, and the stream below would
        // fail without it.
        folder.mkdirs();
        // Only the width differs between pictures, and it is what the test reads back; the height
        // is fixed at 10.
        Bitmap bitmap = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // PNG is lossless, so the quality argument of 100 has no effect, and the decoded width
            // equals the width written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int shownWidth(ImageView image) {
        // An empty view or a non-bitmap drawable gives -1, which never matches a real width, so a
        // wait on a width keeps polling until the right picture is shown.
        return image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** A quick finger stroke across the picture, to the left (towards the next) or to the right. */
    private static void swipe(ImageView image, boolean toNext) {
        long t = SystemClock.uptimeMillis();
        // Four points 100 px apart: right to left (400 down to 100) for the next picture, left to
        // right for the previous one.
        float[] xs = toNext ? new float[]{400, 300, 200, 100} : new float[]{100, 200, 300, 400};
        for (int i = 0; i < xs.length; i++) {
            // The first point is the finger going down and the last is it lifting, with moves in
            // between, so the view gets one complete gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The events are 10 ms apart, so the 300 px stroke takes 30 ms, all at height 300.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, xs[i], 300, 0);
            image.dispatchTouchEvent(e);
            // Each event goes back to the pool only after it has been dispatched.
            e.recycle();
        }
        // Called once, after the whole stroke has been sent.
        StartPath.idle();
    }

    @Test
    public void aTappedImageOpensWithItsFolderAndASwipeShowsTheNext() throws IOException {
        // This runs before the main window is started.
        com.zenberix.runtime.PermissionState.getInstance().setState(-1);
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        picture(folder, "a.png", 10);
        picture(folder, "b.png", 20);
        picture(folder, "c.png", 30);
        // The pictures are written before the main window starts, so the listing opened next
        // already contains all three.
        FileExplorerActivity main = StartPath.startToMain();
        main.openPath(folder.getPath());
        StartPath.waitForList(main);
        StartPath.tap(main, "b.png");
        // The resolve and assert check that the system would route this view intent to the viewer
        // before the test builds the viewer with that same intent.
        Intent view = CoreOpenWithTest.openWith(main, PopRemoteImageBrowser.class.getName());
        ResolveInfo target = main.getPackageManager().resolveActivity(view, 0);
        assertEquals(PopRemoteImageBrowser.class.getName(), target.activityInfo.name);
        Activity viewer = Robolectric.buildActivity(PopRemoteImageBrowser.class, view).setup().get();

        ViewGroup content = viewer.findViewById(android.R.id.content);
        // These casts depend on the viewer's child order: the picture is child 0 and the thumbnail
        // strip is child 1, and any other order throws ClassCastException.
        ImageView image = (ImageView) content.getChildAt(0);
        Gallery strip = (Gallery) content.getChildAt(1);
        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            // A width of 20 means b.png, the tapped file, is showing.
            return shownWidth(image) == 20;
        });
        assertEquals("b.png", viewer.getTitle().toString());
        // The strip holds all three pictures of the folder, not just the one tapped.
        assertEquals(3, strip.getAdapter().getCount());

        swipe(image, true);
        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            return shownWidth(image) == 30;
        });
        assertEquals("c.png", viewer.getTitle().toString());
        // Positions count from 0 in the order a, b, c, so c.png is at 2.
        assertEquals(2, strip.getSelectedItemPosition());

        // Two swipes back go from c to b and then to a; only the end state, width 10, is waited
        // for.
        swipe(image, false);
        swipe(image, false);
        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            return shownWidth(image) == 10;
        });
        assertEquals("a.png", viewer.getTitle().toString());
    }
}
