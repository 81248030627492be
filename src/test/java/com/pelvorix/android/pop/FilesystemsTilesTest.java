package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.impl.usb.UsbStorageManager;
import com.pelvorix.fs.util.FormatUtils;

import app.analysis.WindowItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The storage tiles of the home page: internal storage, an SD card and a USB stick, each opened by a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilesystemsUsbTest.StickConnection.class)
public class FilesystemsTilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void reset() {
        FsPages.reset();
    }

    @After
    public void detach() throws Exception {
        FilesystemsUsbTest.detachStick();
    }

    /** The tiles of the home page by their titles, once there are count and one is named name, each with a total size. */
    private static Map<String, View> awaitTiles(FileExplorerActivity main, int count, String name) throws InterruptedException {
        main.openPath(WindowItem.HOME_PAGE);
        Map<String, View> tiles = new LinkedHashMap<String, View>();
        FsPages.await(() -> {
            tiles.clear();
            RecyclerView feed = main.findViewById(R.id.homePageContentView);
            RecyclerView.ViewHolder card = HomePageTest.layout(feed).findViewHolderForAdapterPosition(0);
            if (card != null) {
                collect(card.itemView.findViewById(R.id.device), tiles);
            }
            return tiles.size() == count && tiles.containsKey(name);
        });
        return tiles;
    }

    private static void collect(View view, Map<String, View> tiles) {
        TextView total = view.findViewById(R.id.total);
        if (total != null && view.hasOnClickListeners() && total.getText().length() > 0) {
            tiles.put(((TextView) view.findViewById(R.id.name)).getText().toString(), view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    @Test
    public void homeShowsInternalSdAndUsbTilesAndATapOpensEach() throws Exception {
        String internal = Environment.getExternalStorageDirectory().getPath();
        // Robolectric's second external files folder is the SD card.
        String sd = com.pelvorix.android.util.PathUtils.getStoragePaths().get(1);
        ShadowStatFs.registerStats(internal, 1000, 250, 250);
        ShadowStatFs.registerStats(sd, 2000, 1000, 1000);
        FileExplorerActivity main = FilesystemsUsbTest.attachStick(tmp, new File(tmp.getRoot(), "stick.img"));
        FsPages.awaitNames(main, "a.txt");
        UsbStorageManager.Device stick = UsbStorageManager.getDevice("usb://0/");

        Map<String, View> tiles = awaitTiles(main, 3, stick.getDisplayName());
        View inner = tiles.get(main.getString(R.string.storage_internal));
        assertEquals(FormatUtils.formatSize(750 * 4096L), ((TextView) inner.findViewById(R.id.available)).getText().toString());
        assertEquals(FormatUtils.formatSize(1000 * 4096L), ((TextView) inner.findViewById(R.id.total)).getText().toString());
        View usb = tiles.get(stick.getDisplayName());
        assertEquals(FormatUtils.formatSize(stick.getTotalSpace()), ((TextView) usb.findViewById(R.id.total)).getText().toString());

        tiles.get(main.getString(R.string.storage_external)).performClick();
        FsPages.idle();
        assertEquals(sd, main.getCurrentPath().replaceAll("/$", ""));

        awaitTiles(main, 3, stick.getDisplayName()).get(stick.getDisplayName()).performClick();
        assertTrue(FsPages.awaitNames(main, "a.txt").contains("Holiday Photos"));
        assertEquals("usb://0/", main.getCurrentPath());
    }
}
