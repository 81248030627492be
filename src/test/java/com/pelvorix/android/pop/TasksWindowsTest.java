/*
 * Opens the main window with two extra windows taken from the saved window paths, then checks the
 * windows dialog's thumbnails and a file dragged onto another window. The @Before writes the
 * setting before any test starts the app, and @After clears it again, since AppSettings keeps it
 * beyond the test. Each test reaches the windows either through the grid in the windows menu's
 * dialog or by a touch sequence on a window view.
 */
package com.pelvorix.android.pop;

import static com.pelvorix.android.pop.TasksFileOpsTest.find;
import static com.pelvorix.android.pop.TasksFileOpsTest.menu;
import static com.pelvorix.android.pop.TasksFileOpsTest.read;
import static com.pelvorix.android.pop.TasksFileOpsTest.select;
import static com.pelvorix.android.pop.TasksFileOpsTest.waitFor;
import static com.pelvorix.android.pop.TasksFileOpsTest.write;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.drag.DragWindowView;
import com.pelvorix.fs.FileSystemEntry;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Several windows in the main window: their thumbnails, switching, closing, and a drop on another window. */
@RunWith(RobolectricTestRunner.class)
public class TasksWindowsTest {
    private File a;
    private File b;

    /** Two windows at start (the startup windows setting) after the home page's: folder a, shown, and folder b. */
    @Before
    public void twoWindows() throws IOException {
        PermissionState.getInstance().setState(-1);
        File root = Environment.getExternalStorageDirectory();
        a = new File(root, "a");
        b = new File(root, "b");
        b.mkdirs();
        a.mkdirs();
        write(new File(a, "f.txt"), "dropped");
        // The paths end in "/"; the main window opens both after the home page's window and shows
        // a.
        AppSettings.getInstance().setWindowPaths(new ArrayList<>(Arrays.asList(a + "/", b + "/")));
    }

    /** The setting outlives the test's app (AppSettings keeps it): later tests start with one window. */
    @After
    public void oneWindow() {
        AppSettings.getInstance().setWindowPaths(new ArrayList<String>());
    }

    @Test
    public void thumbnailsSwitchAndCloseWindows() {
        FileExplorerActivity main = StartPath.startToMain();
        // Three cells: the home page's window, then a and b in setting order, so cell 2 is b.
        GridLayout grid = windowGrid(main);
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(2).findViewById(R.id.image_grid_muti_window).performClick();
        StartPath.idle();
        assertEquals(b.getPath(), main.getCurrentPath());

        // The home page's window has no close mark.
        assertEquals(View.INVISIBLE, windowGrid(main).getChildAt(0).findViewById(R.id.grid_remove_muti_window).getVisibility());
        // Closes a's window; b stays current and moves from index 2 to index 1 of the window list.
        windowGrid(main).getChildAt(1).findViewById(R.id.grid_remove_muti_window).performClick();
        waitFor(() -> main.getWindowListManager().getCount() == 2);
        assertEquals(b.getPath(), main.getCurrentPath());
        assertEquals(b.getPath(), main.getWindowListManager().getItem(1).getPath());
    }

    @Test
    public void fileDroppedOnAnotherWindowIsCopiedThere() throws IOException {
        FileExplorerActivity main = StartPath.startToMain();
        select(main, "f.txt");
        // The first DragWindowView found; its parent holds the window views, and child 2 there is
        // taken as b's window, in the same order as the grid.
        DragWindowView first = find(main.getWindow().getDecorView(), DragWindowView.class, v -> true);
        View target = ((ViewGroup) first.getParent()).getChildAt(2);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Aims at the target's centre on screen; for example, at (100, 200) with a size of 80 by
        // 40 the touch lands at (140, 220).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        // A down, a move and an up at one point make the drop, and each event uses the same time
        // for down time and event time.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        File copied = new File(b, "f.txt");
        waitFor(copied::isFile);
        assertEquals("dropped", read(copied));

        // Window index 2 is b, and its list shows the copied file once it reloads.
        main.switchWindow(2);
        waitFor(() -> names(main.getCurrentPage().getFileList()).contains("f.txt"));
    }

    private static GridLayout windowGrid(FileExplorerActivity main) {
        // Opens the windows dialog anew on each call, so the grid returned is the first GridLayout
        // of the newest dialog and reflects the current windows.
        menu(main, R.id.menu_windows);
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridLayout.class, g -> true);
    }

    private static List<String> names(List<FileSystemEntry> files) {
        List<String> names = new ArrayList<>();
        for (FileSystemEntry f : files) {
            names.add(f.getName());
        }
        return names;
    }
}
