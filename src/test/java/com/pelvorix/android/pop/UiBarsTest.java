/*
 * Checks the main window's bars: the window tabs, the address bar's segments, and the bottom
 * toolbars that appear for a clipboard or a selection. Every test starts from a folder src holding
 * a.txt and an empty folder sub, with an empty clipboard and no extra windows. The helpers find
 * views by their shown label. They search the activity's decor view for toolbar buttons and every
 * attached window for floating panels, so a test sees only what a user would see.
 */
package com.pelvorix.android.pop;

import static com.pelvorix.android.pop.TasksFileOpsTest.find;
import static com.pelvorix.android.pop.TasksFileOpsTest.menu;
import static com.pelvorix.android.pop.TasksFileOpsTest.open;
import static com.pelvorix.android.pop.TasksFileOpsTest.read;
import static com.pelvorix.android.pop.TasksFileOpsTest.select;
import static com.pelvorix.android.pop.TasksFileOpsTest.waitFor;
import static com.pelvorix.android.pop.TasksFileOpsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.view.ClipboardPanel;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main window's bars: the window tabs, the address bar, the clipboard and selection toolbars. */
@RunWith(RobolectricTestRunner.class)
public class UiBarsTest {
    private File root;

    @Before
    public void makeFiles() throws IOException {
        PermissionState.getInstance().setState(-1);
        // Clears the clipboard panel and its contents, so a paste button left by an earlier copy
        // or move cannot show up in this test.
        ClipboardPanel.release();
        ClipboardPanel.clearAll();
        // Cleared before each test as well as after, since the main window opens every saved
        // window path.
        AppSettings.getInstance().setWindowPaths(new ArrayList<String>());
        root = Environment.getExternalStorageDirectory();
        new File(root, "src/sub").mkdirs();
        write(new File(root, "src/a.txt"), "a");
    }

    @Test
    public void clipboardToolbarPastesTheCopiedFileAndCloses() throws IOException {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_copy);
        // Opening sub keeps the copied a.txt on the clipboard, so the paste button shows in the
        // bottom toolbar.
        StartPath.tap(main, "sub");
        StartPath.waitForList(main);
        toolbarButton(main, main.getString(R.string.action_paste)).performClick();
        // Answers the paste confirmation; the copy then runs until the file appears in sub.
        TasksFileOpsTest.confirmPaste(main);
        waitFor(() -> new File(root, "src/sub/a.txt").isFile());
        assertEquals("a", read(new File(root, "src/sub/a.txt")));
        StartPath.idle();
        // Once the paste is done the clipboard toolbar closes, so no shown paste button is found.
        assertNull(toolbarButton(main, main.getString(R.string.action_paste)));
    }

    /** The main window opens every window of the setting with its page: later tests start with one. */
    @After
    public void oneWindow() {
        AppSettings.getInstance().setWindowPaths(new ArrayList<String>());
    }

    @Test
    public void selectionToolbarAndItsMorePanelActOnTheSelection() {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        // Move puts a.txt on the clipboard, which brings up the clipboard toolbar with its paste
        // button.
        toolbarButton(main, main.getString(R.string.action_move)).performClick();
        StartPath.idle();
        assertNotNull(toolbarButton(main, main.getString(R.string.action_paste)));

        // Selecting sub brings back a selection toolbar with its More button, while the moved file
        // stays on the clipboard.
        select(main, "sub");
        toolbarButton(main, main.getString(R.string.action_more)).performClick();
        StartPath.idle();
        View properties = panelRow(main.getString(R.string.property_title));
        // The properties row opens the properties dialog for sub and closes the panel; the paste
        // button is still shown afterwards.
        properties.performClick();
        StartPath.idle();
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.property_name);
        assertEquals("sub", name.getText().toString());
        assertFalse(properties.isShown());
        assertNotNull(toolbarButton(main, main.getString(R.string.action_paste)));
    }

    /** The shown row with that label in a panel over the window (FloatingPanel), or null. */
    private static View panelRow(String label) {
        // The floating panel is its own window and is not under the activity's decor view, so this
        // reads WindowManagerGlobal's list of root views by reflection and searches each of them.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                UiBarsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        for (View panel : ReflectionHelpers.<List<View>>getField(global, "mViews")) {
            // Only a shown TextView whose text equals the label counts, and the first match across
            // the windows is returned.
            TextView row = find(panel, TextView.class, t -> t.isShown() && label.contentEquals(t.getText()));
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void windowTabsSwitchAndCloseWindows() {
        String src = new File(root, "src").getPath();
        String sub = new File(root, "src/sub").getPath();
        // Two saved paths give three tabs: the home page's, src and sub, with src current at
        // start.
        AppSettings.getInstance().setWindowPaths(Arrays.asList(src, sub));
        FileExplorerActivity main = StartPath.startToMain();
        TabLayout tabs = main.findViewById(R.id.main_tabLayout);
        // The home page's tab comes first, and has no close button.
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.main_tab_item_close_iv).getVisibility());
        assertEquals(src, main.getCurrentPath());

        // Tapping a tab's custom view switches to that window, and the tab's title is the folder's
        // last name.
        tabs.getTabAt(2).getCustomView().performClick();
        StartPath.waitForList(main);
        assertEquals(sub, main.getCurrentPath());
        assertEquals("sub", ((TextView) tabs.getTabAt(2).getCustomView()
                .findViewById(R.id.main_tab_item_title_tv)).getText().toString());

        // Closing sub's tab leaves two tabs and returns to src.
        tabs.getTabAt(2).getCustomView().findViewById(R.id.main_tab_item_close_iv).performClick();
        StartPath.waitForList(main);
        assertEquals(2, tabs.getTabCount());
        assertEquals(src, main.getCurrentPath());
    }

    @Test
    public void addressBarSegmentOpensThatFolder() {
        FileExplorerActivity main = open(new File(root, "src/sub"));
        AdvancedAddressBar bar = main.findViewById(R.id.address_bar);
        String[] segments = bar.getDisplayPaths();
        // Only the last two segments are checked, since the ones before them depend on the storage
        // root's path.
        assertEquals(Arrays.asList("src", "sub"),
                Arrays.asList(segments).subList(segments.length - 2, segments.length));
        // Treats the segments as equal slices of the bar and aims at the middle of the
        // second-to-last one, src; for example, with 4 segments and a 400-pixel bar, x = 400 × 2.5
        // / 4 = 250, the middle of the slice from 200 to 300.
        float x = bar.getWidth() * (segments.length - 1.5f) / segments.length;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap, and y = 5 keeps the touch
        // inside the bar's top edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        StartPath.waitForList(main);
        assertEquals(new File(root, "src").getPath(), main.getCurrentPath());
    }

    /** The shown bottom toolbar button with that label, or null. */
    private static View toolbarButton(FileExplorerActivity main, String label) {
        TextView text = find(main.getWindow().getDecorView(), TextView.class,
                t -> t.getId() == R.id.button_menu_bottom && t.isShown() && label.contentEquals(t.getText()));
        // Returns the label's parent, which is the view that takes the click, or null when no
        // shown button has that label.
        return text == null ? null : (View) text.getParent();
    }
}
