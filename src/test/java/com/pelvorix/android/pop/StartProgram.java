/*
 * Runnable entry point that creates Download, Pictures and readme.txt under external storage,
 * walks the start path to the main window and prints its class, the path it shows and the names it
 * lists. With native graphics mode on, the window's decor view is drawn into a bitmap the size of
 * the laid-out window and saved as a PNG file.
 */
package com.pelvorix.android.pop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the program as a user does (see README): the launcher, storage permission granted at the
 * prompt, consent, guide, main window. Prints the path and the names shown, and draws the window to
 * target/main-window.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Download").mkdirs();
        new File(root, "Pictures").mkdirs();
        new File(root, "readme.txt").createNewFile();

        FileExplorerActivity main = StartPath.startToMain();
        System.out.println("Main window: " + main.getClass().getName());
        System.out.println("Path shown: " + main.getCurrentPath());
        System.out.println("Names listed: " + StartPath.names(main));

        View window = main.getWindow().getDecorView();
        // The size comes from the layout done during setup; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory; if the target folder does
        // not exist, FileOutputStream throws.
        File png = new File("target/main-window.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to " + png.getAbsolutePath());
    }
}
