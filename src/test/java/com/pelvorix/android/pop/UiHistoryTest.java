/*
 * Robolectric tests of the history popup opened from the main window's menu. They check that its
 * rows are read back as paths, that a tapped row moves the main window, that the bottom button
 * clears it, and that a history file written before start is merged in. historyList finds the
 * shown popup's list among all window roots and lays it out so its rows exist as child views.
 * paths turns those rows into the strings the tests compare. The popup is shared between tests, so
 * closeTheHistory releases it after each one.
 */
package com.pelvorix.android.pop;

import static com.pelvorix.android.pop.TasksFileOpsTest.find;
import static com.pelvorix.android.pop.TasksFileOpsTest.goTo;
import static com.pelvorix.android.pop.TasksFileOpsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.HistoryManager;
import com.zenberix.runtime.PermissionState;

import app.analysis.HistoryPopup;
import app.analysis.HomePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The location history from the main window's menu: the folders visited, opened by a tap, cleared. */
@RunWith(RobolectricTestRunner.class)
public class UiHistoryTest {

    /** The shared history popup is closed in the test that showed it, not dismissed in the next. */
    @After
    public void closeTheHistory() {
        // Without this, a popup left open here could be the one historyList finds in the next
        // test.
        HistoryPopup.release();
        StartPath.idle();
    }

    @Test
    public void visitedFoldersAreListedNewestFirstOpenedAndCleared() {
        PermissionState.getInstance().setState(-1);
        File root = Environment.getExternalStorageDirectory();
        File old = new File(root, "docs/old");
        File music = new File(root, "music");
        old.mkdirs();
        music.mkdirs();
        FileExplorerActivity main = StartPath.startToMain();
        // Two visits in this order make music the newest, so it must be listed above old.
        goTo(main, old);
        goTo(main, music);

        menu(main, R.id.menu_history);
        ListView list = historyList();
        // The storage row comes first, then the folders, the newest on top.
        List<String> paths = paths(list);
        // The storage row's title may be followed by a part in parentheses, so only the text
        // before " (" is compared.
        assertEquals(main.getString(R.string.storage_internal), paths.get(0).split(" \\(")[0]);
        assertEquals(music.getPath(), paths.get(1));
        assertEquals(old.getPath(), paths.get(2));

        // Row 2 is old's row, with storage at 0 and music at 1.
        list.performItemClick(list.getChildAt(2), 2, 0);
        // The current path is checked only once StartPath.waitForList has returned for main.
        StartPath.waitForList(main);
        assertEquals(old.getPath(), main.getCurrentPath());

        menu(main, R.id.menu_history);
        list = historyList();
        ((View) list.getParent()).findViewById(R.id.window_history_bottom_button).performClick();
        StartPath.idle();
        menu(main, R.id.menu_history);
        // Only one row remains after clearing, where before there were at least three.
        assertEquals(1, historyList().getAdapter().getCount());
    }

    @Test
    public void theHomeRowReadsHomeAndOpensTheHomePageInItsTab() {
        PermissionState.getInstance().setState(-1);
        FileExplorerActivity main = StartPath.startToMain();
        menu(main, R.id.menu_history);
        ListView list = historyList();
        // The home row shows no path, so paths returns its title. home > 0 also shows it is not
        // the first row.
        int home = paths(list).indexOf(main.getString(R.string.location_home_page));
        assertTrue(home > 0);
        ImageView icon = list.getChildAt(home).findViewById(R.id.image_item_listview_history);
        // The icon is checked by the resource the drawable was created from, which must be the
        // folder drawable.
        assertEquals(R.drawable.format_folder, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        list.performItemClick(list.getChildAt(home), home, 0);
        StartPath.idle();
        assertTrue(main.getCurrentPage() instanceof HomePage);
        // The home page opens in window index 0 rather than in a new window.
        assertEquals(0, main.getCurrentWindowIndex());
    }

    @Test
    public void theFoldersOfAnEarlierRunAreListedBelowThisRunsAfterARestart() throws Exception {
        PermissionState.getInstance().setState(-1);
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "docs");
        docs.mkdirs();
        // The paths are written newest first, each followed by a slash and a newline, such as root
        // + "/e3/\n". The assertion below expects them listed without the slash.
        List<String> earlier = Arrays.asList(root + "/e3", root + "/e2", root + "/e1");
        TasksFileOpsTest.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "history"),
                String.join("/\n", earlier) + "/\n");
        // A new start of the process: no history read yet.
        Field instance = HistoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FileExplorerActivity main = StartPath.startToMain();
        // One visit in this run makes docs the newest folder, so it sits just below the storage
        // row.
        goTo(main, docs);

        menu(main, R.id.menu_history);
        List<String> paths = paths(historyList());
        assertEquals(docs.getPath(), paths.get(1));
        // The three earlier folders keep their order at the bottom, and the HashSet size check
        // shows that no entry is listed twice.
        assertEquals(earlier, paths.subList(paths.size() - 3, paths.size()));
        assertEquals(paths.size(), new HashSet<>(paths).size());
    }

    /**
     * The popup is not in the activity's view tree, so every root known to WindowManagerGlobal is
     * searched. Only a shown list with the history id is kept, so a hidden one is skipped.
     */
    private static ListView historyList() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class, l -> l.getId() == R.id.listview_history && l.isShown());
            if (list != null) {
                // The list is measured 1080 wide and at most 1920 tall, then laid out at that
                // height, so its adapter rows become child views that getChildAt can reach.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, list.getMeasuredHeight());
                return list;
            }
        }
        // Fails the test when no root holds a shown history list.
        throw new AssertionError("the history is not shown");
    }

    /** Each row's path, or its title for the storage row. */
    private static List<String> paths(ListView list) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView path = list.getChildAt(i).findViewById(R.id.path_item_listview_history);
            TextView title = list.getChildAt(i).findViewById(R.id.text_listview_history);
            // A row whose path view is not VISIBLE contributes its title instead, which is how the
            // storage and home rows are read.
            paths.add((path.getVisibility() == View.VISIBLE ? path : title).getText().toString());
        }
        // Every test expects at least three rows, so fewer fails here before any index is used.
        assertTrue(paths.size() > 2);
        return paths;
    }
}
