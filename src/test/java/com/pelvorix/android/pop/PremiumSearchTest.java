/*
 * Drives the main window's search drop-down against real files. Each test writes files of chosen
 * sizes and modification times under external storage, opens a folder, then either fills in the
 * advanced search dialog or taps a category. It then polls until the finder page lists the
 * expected names. The search dialog is saved before choose opens picker dialogs over it, so
 * confirm is always tapped on that saved dialog and not on the latest one.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FinderPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** The advanced search of the main window's search button: size and date conditions on the folder shown. */
@RunWith(RobolectricTestRunner.class)
public class PremiumSearchTest {
    /**
     * One day in milliseconds, 86,400,000. Being long makes 800 * DAY (69,120,000,000) a long
     * product instead of an overflowing int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        PremiumSupport.reset();
    }

    /** Taps the row of the condition shown as label, then the choice at position in the list it opens. */
    private static void choose(Dialog search, String label, int position) {
        ((View) AnalysisFinderTest.find(search.getWindow().getDecorView(), label).getParent()).performClick();
        // Idling lets the picker opened by the row click become the latest dialog before it is
        // read.
        StartPath.idle();
        ListView choices = SceneSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // performItemClick needs a row view, so one is built from the adapter, and the position is
        // also passed as the id.
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        StartPath.idle();
    }

    /** The main window on folder, with the drop-down of its search button shown. */
    private static View searchDropDown(FileExplorerActivity main, File folder) {
        main.openPath(folder.getPath());
        // Waiting for the listing makes sure the search runs on this folder and not on the start
        // folder.
        StartPath.waitForList(main);
        main.findViewById(R.id.main_tab_search_btn).performClick();
        StartPath.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theAdvancedSearchListsTheFilesUnderTheFolderOfTheChosenSizeAndDate() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "Work");
        // 800 days back is more than two years, so the date falls before the current year whatever
        // today's date is.
        long old = System.currentTimeMillis() - 800 * DAY;
        new File(folder, "sub").mkdirs();
        // 2L << 20 is 2,097,152 bytes, which with the 3 MB deep.mp4 lies inside 1 MB to 16 MB.
        // new.bin fails the date, small.txt (10 << 10, 10,240 bytes) fails the size, and
        // outside.bin lies outside the folder.
        AnalysisPageTest.sized(new File(folder, "old.bin"), 2L << 20, old);
        AnalysisPageTest.sized(new File(folder, "sub/deep.mp4"), 3L << 20, old);
        AnalysisPageTest.sized(new File(folder, "new.bin"), 2L << 20, System.currentTimeMillis());
        AnalysisPageTest.sized(new File(folder, "small.txt"), 10 << 10, old);
        AnalysisPageTest.sized(new File(root, "outside.bin"), 2L << 20, old);

        FileExplorerActivity main = StartPath.startToMain();
        searchDropDown(main, folder).findViewById(R.id.search_advanced).performClick();
        StartPath.idle();
        // The dialog opened by the advanced entry is kept, because each picker opened later
        // becomes the latest dialog.
        Dialog search = ShadowDialog.getLatestDialog();
        // 1 MB - 16 MB, changed before this year.
        choose(search, main.getResources().getStringArray(R.array.search_condition_size)[0], 3);
        choose(search, main.getResources().getStringArray(R.array.search_condition_date)[0], 6);
        AnalysisFinderTest.find(search.getWindow().getDecorView(), main.getString(R.string.confirm_ok)).performClick();

        // Both the page switch and the count are awaited, as the finder list may fill after the
        // page appears.
        PremiumSupport.waitFor(() -> main.getCurrentPage() instanceof FinderPage
                && StartPath.names(main).size() == 2);
        // asList equality is ordered, so the results must come in this order; deep.mp4 shows that
        // subfolders are searched.
        assertEquals(Arrays.asList("deep.mp4", "old.bin"), StartPath.names(main));
    }

    @Test
    public void aCustomDateRangeChosenAgainListsTheFileOfThatManyDaysAgoAndNotTodays() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Dated");
        folder.mkdirs();
        // 500 days back lies inside the default 365 to 730 day range, while today.bin lies outside
        // it.
        AnalysisPageTest.sized(new File(folder, "old.bin"), 1000, System.currentTimeMillis() - 500 * DAY);
        AnalysisPageTest.sized(new File(folder, "today.bin"), 1000, System.currentTimeMillis());

        FileExplorerActivity main = StartPath.startToMain();
        searchDropDown(main, folder).findViewById(R.id.search_advanced).performClick();
        StartPath.idle();
        Dialog search = ShadowDialog.getLatestDialog();
        String ok = main.getString(R.string.confirm_ok);
        // Custom… with its defaults, 365 to 730 days ago, is kept as a choice of the list;
        // the search takes its bounds from that choice's label once it is chosen again.
        choose(search, main.getResources().getStringArray(R.array.search_condition_date)[0], 7);
        // The custom range dialog is now the latest one, and confirming it keeps its default
        // bounds.
        AnalysisFinderTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ok).performClick();
        StartPath.idle();
        String days = main.getString(R.string.date_days);
        // The date row now shows the range label built from date_days, which is how choose finds
        // the row.
        choose(search, "365 " + days + " - 730 " + days, 7);
        AnalysisFinderTest.find(search.getWindow().getDecorView(), ok).performClick();

        AnalysisMonitorTest.await("a file is found", () -> main.getCurrentPage() instanceof FinderPage
                && !StartPath.names(main).isEmpty());
        assertEquals(Arrays.asList("old.bin"), StartPath.names(main));
    }

    @Test
    public void aSearchCategoryListsTheFilesOfItsKindUnderTheFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Mixed");
        new File(folder, "sub").mkdirs();
        AnalysisPageTest.sized(new File(folder, "sub/song.mp3"), 1000, System.currentTimeMillis());
        AnalysisPageTest.sized(new File(folder, "photo.jpg"), 1000, System.currentTimeMillis());
        AnalysisPageTest.sized(new File(folder, "notes.txt"), 1000, System.currentTimeMillis());

        FileExplorerActivity main = StartPath.startToMain();
        // A category entry runs its search straight away, with no dialog to fill in.
        searchDropDown(main, folder).findViewById(R.id.search_category_music_container).performClick();
        PremiumSupport.waitFor(() -> main.getCurrentPage() instanceof FinderPage && StartPath.names(main).size() == 1);
        assertEquals(Arrays.asList("song.mp3"), StartPath.names(main));
    }
}
