/*
 * Robolectric tests of the main activity's home tab. Each test starts the activity through
 * StartPath and selects tab 0. It forces a layout so the feed's view holders exist, and polls with
 * PremiumSupport.waitFor until the content is bound. It then clicks views and checks pages,
 * AppSettings, dialogs and toasts. The show_home_log setting is read back from AppSettings, so
 * each assertion checks what the click stored.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;

import app.analysis.ActionBarRedDot;
import app.analysis.HomePage;
import app.analysis.LogHeaderHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The home page of the main window: storage card, category grid, recent-file header. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() throws Exception {
        // PremiumSupport state is reset before every test so that nothing left over from an
        // earlier test changes the outcome.
        PremiumSupport.reset();
    }

    static RecyclerView layout(RecyclerView feed) {
        // The RecyclerView only creates and binds holders during a layout pass, so without this
        // call findViewHolderForAdapterPosition returns null. The exact size of 480 by 6000 is
        // tall enough for positions 0 to 2 to be bound at once.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 6000);
        return feed;
    }

    /** Taps the window tab at index. */
    static void tab(FileExplorerActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(index).getCustomView().performClick();
        StartPath.idle();
    }

    @Test
    public void theHomePageShowsAFullStorageInRedTheCategoriesAndTheRecentFilesItHidesAndShows() {
        // 90 % of the storage is used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 100000, 10000, 10000);
        FileExplorerActivity main = StartPath.startToMain();
        // The home page's tab, the first of the window tabs.
        tab(main, 0);
        assertTrue(main.getCurrentPage() instanceof HomePage);
        RecyclerView feed = main.findViewById(R.id.homePageContentView);
        // Layout runs again on each poll because the adapter's items can arrive after the first
        // pass. The header at position 2 and the red dot both have to be present before any check
        // runs.
        PremiumSupport.waitFor(() -> layout(feed).findViewHolderForAdapterPosition(2) != null
                && ActionBarRedDot.isRedDotShown());

        View storage = feed.findViewHolderForAdapterPosition(0).itemView;
        // With 90 % of the storage used, the card's top view must carry home_block_sd_change_bg.
        // The shadow exposes the resource id the drawable was created from, so the test can
        // compare it.
        assertEquals(R.drawable.home_block_sd_change_bg,
                shadowOf(storage.findViewById(R.id.home_page_top_view).getBackground()).getCreatedFromResId());
        assertTrue(((android.view.ViewGroup) storage.findViewById(R.id.device)).getChildCount() > 0);
        View categories = feed.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(((android.view.ViewGroup) categories.findViewById(R.id.exlayout)).getChildCount() > 0);

        // The recent-file header hides the log after a question, and shows it again at once.
        LogHeaderHolder header = (LogHeaderHolder) feed.findViewHolderForAdapterPosition(2);
        // Hiding asks first, so the confirm button of the latest dialog has to be clicked before
        // the setting changes.
        header.hiddenIcon.performClick();
        ((BaseDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        StartPath.idle();
        // The default here is true, so the assertion passes only if false was actually stored.
        assertFalse(AppSettings.getInstance().getBoolean("show_home_log", true));
        // The feed is laid out again and the holder fetched fresh, since hiding the log can rebind
        // position 2.
        layout(feed);
        ((LogHeaderHolder) feed.findViewHolderForAdapterPosition(2)).hiddenIcon.performClick();
        StartPath.idle();
        // The default here is false, so only a stored true passes. Showing the log again needs no
        // dialog, only a toast.
        assertTrue(AppSettings.getInstance().getBoolean("show_home_log", false));
        assertEquals(main.getString(R.string.home_log_show_toast_notice), ShadowToast.getTextOfLatestToast());

        // The storage card's analyze button opens the analysis of the storage.
        layout(feed).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_block_item_analysis_btn).performClick();
        StartPath.idle();
        assertTrue(main.getCurrentPage() instanceof com.pelvorix.android.view.AnalysisPage);
    }

    @Test
    public void aCategoryOpenedFromTheHomeTabKeepsTheTabAndBackShowsTheHomePageAgain() throws Exception {
        // The provider stands behind MediaStore's authority, so scanning beach.jpg makes it the
        // one picture the category can list.
        Robolectric.setupContentProvider(FilesystemsLibraryTest.MediaLibrary.class, MediaStore.AUTHORITY);
        FilesystemsLibraryTest.scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                FilesystemsLibraryTest.file("DCIM/Camera/beach.jpg"));
        FileExplorerActivity main = StartPath.startToMain();
        // The home guide of the first start is closed by a tap.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().performClick();
        // The home tab is selected only after the guide popup is closed by the tap above.
        tab(main, 0);
        RecyclerView feed = main.findViewById(R.id.homePageContentView);
        PremiumSupport.waitFor(() -> layout(feed).findViewHolderForAdapterPosition(1) != null);
        // The match uses startsWith, so the label still matches if more text follows it. The click
        // goes to the label's parent view.
        TextView pictures = TasksFileOpsTest.find(feed.findViewHolderForAdapterPosition(1).itemView, TextView.class,
                t -> t.getText().toString().startsWith(main.getString(R.string.category_picture)));
        ((View) pictures.getParent()).performClick();
        assertEquals(Arrays.asList("beach.jpg"), FsPages.awaitNames(main, "beach.jpg"));

        // Tab 0 keeps its "Home" title and has no close icon, which shows the category opened
        // inside the home tab instead of in a new tab.
        View homeTab = ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(0).getCustomView();
        assertEquals("Home", ((TextView) homeTab.findViewById(R.id.main_tab_item_title_tv)).getText().toString());
        assertEquals(View.GONE, homeTab.findViewById(R.id.main_tab_item_close_iv).getVisibility());
        // Back returns to the HomePage rather than finishing the activity.
        main.onBackPressed();
        assertTrue(main.getCurrentPage() instanceof HomePage);
        assertFalse(main.isFinishing());
    }
}
