/*
 * Drives the junk cleaner end to end under Robolectric. makeJunk puts 4000 bytes of files in the
 * download folder and lists one running app, and the ProcessMemory shadow gives every process the
 * same memory figure. The first test reaches the cleaner through the storage-full dialog, waits
 * for the scan and its header animation, then reads the laid-out rows, checks the download group
 * and cleans. The second reaches it from the analysis page's junk card and reads the card again
 * after the clean. Both tests wait through AnalysisMonitorTest.await, which moves the main
 * looper's clock on while it polls.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.SpaceNotEnoughDialog;
import com.pelvorix.fs.util.FormatUtils;
import com.zenberix.runtime.PermissionState;

import app.analysis.DownloadCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The junk cleaner, opened by the "Clean" button of the prompt that storage is full: it lists the
 * junk groups with their sizes (the download folder's files, the apps running in the background),
 * and cleaning deletes the checked files and ends the apps' background processes, then shows the
 * size cleaned and the result cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalysisCleanerTest.ProcessMemory.class)
public class AnalysisCleanerTest {

    /** The memory of each process, as the system reports it: 2 MB of private dirty pages. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Builds one entry per pid, in the order given, as the real call returns them. Only
         * dalvikPrivateDirty is set, and MemoryInfo counts its fields in kilobytes. So each
         * process is 2048 kB, which the test writes as 2048 << 10 = 2,097,152 bytes.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPrivateDirty = 2048;
            }
            return infos;
        }
    }

    /**
     * Kept so the tests can check after a clean whether these two files are still on disk.
     */
    private File setup;
    private File old;
    /**
     * Kept so the first test can ask the shadow which package had its background processes ended.
     */
    private ActivityManager am;

    /** Junk in the download folder, an app running in the background. */
    @Before
    public void makeJunk() throws IOException {
        // Clears statics left by earlier tests, before anything here reads the download directory.
        AnalysisMonitorTest.newProcess();
        PermissionState.getInstance().setState(-1);
        File download = new File(DownloadCategory.getDownloadDirectory());
        setup = new File(download, "setup.zip");
        old = new File(download, "old/notes.txt");
        // Making old/ also makes the download folder itself, which setup.zip below needs.
        // FileWriter cannot create missing parent folders, so this has to come before both writes.
        old.getParentFile().mkdirs();
        // 3000 + 1000 = 4000 bytes, the Downloads group's size that both tests expect.
        AnalysisMonitorTest.write(setup, 3000);
        AnalysisMonitorTest.write(old, 1000);
        Context app = RuntimeEnvironment.getApplication();
        // The running process listed below is named after this package, so the package manager is
        // given an entry for it.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The only process the shadow reports as running: pid 4343, named for the game package,
        // which ProcessMemory sizes at 2 MB.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 4343, new String[]{"com.example.game"})));
    }

    @Test
    public void theCleanerListsTheJunkGroupsAndCleansTheCheckedItems() {
        FileExplorerActivity main = StartPath.startToMain();

        // The prompt is built and shown directly. idle lets it become the latest dialog, whose
        // confirm button opens the cleaner in the main window.
        new SpaceNotEnoughDialog(main, 1 << 20, 1000).show();
        StartPath.idle();
        ((SpaceNotEnoughDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        StartPath.idle();
        final TextView action = main.findViewById(R.id.clean_action);
        // The action button reads "Clean" only once the scan has finished.
        AnalysisMonitorTest.await("the scan ends", () -> "Clean".equals(action.getText().toString()));
        // The header turns over at the scan's end: the progress text goes, the end image and the
        // size found come in.
        final View endImg = main.findViewById(R.id.end_img);
        // The alphas are animated and reach exactly 1 and 0 only when the animations end, so the
        // check is polled while await moves the clock on.
        AnalysisMonitorTest.await("the end of the scan shows", () -> endImg.getVisibility() == View.VISIBLE
                && endImg.getAlpha() == 1f && main.findViewById(R.id.end_mem_text).getAlpha() == 1f
                && main.findViewById(R.id.ll_progress_txt).getAlpha() == 0f);

        final RecyclerView list = main.findViewById(R.id.clean_list);
        // Row 0 is the Downloads header and rows 1 and 2 are its two files. Row 3 is the Memory
        // header and row 4 is the app, both 2048 << 10 bytes. The file rows are checked apart
        // below because their order is not asserted.
        List<List<String>> rows = laidOut(list);
        assertEquals(rows.toString(), Arrays.asList(Arrays.asList("Downloads", FormatUtils.formatSize(4000)),
                Arrays.asList("Memory", FormatUtils.formatSize(2048 << 10)),
                Arrays.asList("com.example.game", FormatUtils.formatSize(2048 << 10))),
                Arrays.asList(rows.get(0), rows.get(3), rows.get(4)));
        // Rows 1 and 2 hold the two download files, in either order.
        String files = rows.subList(1, 3).toString();
        assertTrue(files, files.contains("setup.zip") && files.contains("notes.txt"));

        // Downloads start unchecked: the group's box checks them all; the app is checked.
        list.getChildAt(0).findViewById(R.id.junk_checkbox_wrap).performClick();
        StartPath.idle();
        TextView size = main.findViewById(R.id.end_mem_text);
        // With the downloads checked, the total is 4000 + 2,097,152 = 2,101,152 bytes: both
        // groups.
        assertEquals(FormatUtils.formatSize(4000 + (2048 << 10)), size.getText().toString());
        action.performClick();
        final TextView hint = main.findViewById(R.id.end_desc_text);
        AnalysisMonitorTest.await("the items are cleaned", () -> "Cleaned".equals(hint.getText().toString()));
        assertFalse(setup.exists());
        assertFalse(old.exists());
        // The shadow records the package last passed to killBackgroundProcesses, so this shows
        // that the game's processes were ended.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        // The size text still shows what was cleaned, not what is left.
        assertEquals(FormatUtils.formatSize(4000 + (2048 << 10)), size.getText().toString());
        // After the clean, the same list is filled with the result cards; "File Logger" is the
        // text looked for among them.
        AnalysisMonitorTest.await("the result cards show", () -> laidOut(list).toString().contains("File Logger"));
    }

    /**
     * The junk card of the storage analysis: what the cleaner last found and left, when it last
     * cleaned; its button opens the cleaner in the main window.
     */
    @Test
    public void theJunkCardOpensTheCleanerAndShowsWhatTheCleanLeft() {
        // The main window is started first; analysed() then builds the analysis page as a separate
        // activity.
        StartPath.startToMain();
        FileExplorerActivity page = AnalysisPageTest.analysed();
        View card = junkCard(page);
        // Before any clean, the card reports 0 bytes of junk found and "Not cleaned".
        assertEquals(Arrays.asList("Junk files", FormatUtils.formatSize(0) + " of junk found", "Not cleaned", "Clean"),
                AnalysisPageTest.texts(card, new ArrayList<String>()));

        // The card's button opens the cleaner in the window that shows the card, so the cleaner's
        // views are looked up in page.
        card.findViewById(R.id.clean_now_layout).performClick();
        StartPath.idle();
        final TextView action = page.findViewById(R.id.clean_action);
        AnalysisMonitorTest.await("the scan ends", () -> "Clean".equals(action.getText().toString()));
        // The app's memory is checked, the downloads are not: they are left.
        action.performClick();
        final TextView hint = page.findViewById(R.id.end_desc_text);
        AnalysisMonitorTest.await("the items are cleaned", () -> "Cleaned".equals(hint.getText().toString()));
        // The downloads were unchecked, so the clean left setup.zip on disk.
        assertTrue(setup.exists());

        // A fresh analysis page is opened so the card is built from what the clean left. Only the
        // downloads' 4000 bytes remain as junk, since the app's memory was cleaned.
        List<String> texts = AnalysisPageTest.texts(junkCard(AnalysisPageTest.analysed()), new ArrayList<String>());
        assertEquals(texts.toString(), FormatUtils.formatSize(4000) + " of junk found", texts.get(1));
        assertTrue(texts.toString(), texts.get(2).startsWith("Last cleaned "));
    }

    /** The junk card among the analysis page's result cards, laid out. */
    static View junkCard(FileExplorerActivity page) {
        // Finds the card by its adapter view type, not by its text, then scrolls to it. It
        // measures and lays out the list at a fixed 480 by 800, because
        // findViewHolderForAdapterPosition returns a holder only for a position that is bound and
        // laid out. If no position has that type, the AssertionError names the missing card.
        RecyclerView cards = page.findViewById(R.id.recyclerview);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            if (cards.getAdapter().getItemViewType(i) == AnalysisCtrl.CARD_JUNK) {
                cards.scrollToPosition(i);
                StartPath.idle();
                cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                cards.layout(0, 0, 480, 800);
                return cards.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no junk card");
    }

    static List<List<String>> laidOut(RecyclerView list) {
        // A RecyclerView has row children only after layout. The 2000-pixel height is enough for
        // the five rows the first test reads, and rows() sees only attached children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return AnalysisPageTest.rows(list);
    }
}
