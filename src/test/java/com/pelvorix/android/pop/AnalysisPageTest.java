/*
 * Tests the storage analysis page and its detail pages over a storage that makeStorage fills with
 * files of known sizes, ages and contents. startIndexed starts the main window and the services
 * and waits until each named file is indexed. openAnalysis starts the page as the free-space
 * prompt does, and analysed waits for its results. openCard taps a result card and builds the
 * detail activity from the intent it started. texts, rows and names read what is on screen by
 * walking visible TextViews of laid-out lists. Several helpers are also used by the cleaner test,
 * and @After stops the services startIndexed started.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.TransitActivity;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisOptions;
import com.pelvorix.android.pop.app.analysis.AnalysisResultDetailActivity;
import com.pelvorix.android.pop.app.shortcut.ShortcutUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.widget.DirChooserDialog;
import com.zenberix.runtime.PermissionState;

import app.analysis.AnalysisResultAdapter;
import app.analysis.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The storage analysis, opened the way the free-space prompt opens it: the task list while it
 * runs, then the result cards of the storage the test filled.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisPageTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private File root;

    /**
     * startIndexed starts the monitor, so it is stopped after each test to free its watch
     * services.
     */
    @After
    public void stopMonitor() throws Exception {
        AnalysisMonitorTest.stopServices();
    }

    @Before
    public void makeStorage() throws IOException {
        AnalysisMonitorTest.newProcess();
        PermissionState.getInstance().setState(-1);
        root = Environment.getExternalStorageDirectory();
        File movies = new File(root, "Movies");
        movies.mkdirs();
        // film.mp4 is 12 MB and 200 days old, and clip.mp4 is 11 MB and 3 days old. Together they
        // are 23 MB: the Videos total, the two large files and the Movies folder's size.
        sized(new File(movies, "film.mp4"), 12L << 20, System.currentTimeMillis() - 200 * DAY);
        sized(new File(movies, "clip.mp4"), 11L << 20, System.currentTimeMillis() - 3 * DAY);
        File docs = new File(root, "Documents");
        docs.mkdirs();
        // a.txt and "copy of a.txt" hold the same 4096 bytes, so they form a duplicate pair. The
        // "Documents,  8 KB" the results show matches these two text files, 8192 bytes.
        AnalysisMonitorTest.write(new File(docs, "a.txt"), 4096);
        AnalysisMonitorTest.write(new File(docs, "copy of a.txt"), 4096);
        // A 0-byte file and a .log file, which together with the Empty folder are the three
        // redundant entries expected.
        sized(new File(docs, "empty.txt"), 0, System.currentTimeMillis() - 2 * DAY);
        sized(new File(docs, "run.log"), 100, System.currentTimeMillis() - 2 * DAY);
        // Three files with the same 2048 bytes, a duplicate group of three that is listed before
        // the pair.
        for (String name : new String[]{"b1.dat", "b2.dat", "b3.dat"}) {
            AnalysisMonitorTest.write(new File(docs, name), 2048);
        }
        new File(root, "Empty").mkdirs();
    }

    /**
     * setLength sets the length without writing content. The time is set after close, so closing
     * the file cannot move it.
     */
    static void sized(File file, long size, long modified) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(size);
        raf.close();
        file.setLastModified(modified);
    }

    /** The files makeStorage made. */
    static final String[] MADE = {"film.mp4", "clip.mp4", "a.txt", "copy of a.txt", "empty.txt", "run.log",
            "b1.dat", "b2.dat", "b3.dat"};

    /**
     * The main window, with the storage indexed by the app's scanner: each named file is in the
     * index (the scanner fills it folder by folder and table by table, so one file is not enough).
     */
    static FileExplorerActivity startIndexed(String... names) {
        // Every file is awaited in turn, since one indexed file does not mean the rest are.
        FileExplorerActivity main = StartPath.startToMain();
        AnalysisMonitorTest.startServices();
        for (String name : names) {
            AnalysisMonitorTest.await("the storage is indexed: " + name, () -> AnalysisMonitorTest.indexed(name) == 1);
        }
        return main;
    }

    /** The main window the free-space prompt starts, on the analysis page. */
    static FileExplorerActivity openAnalysis() {
        // The action and the "openFrom" extra are what make the main window open on the analysis
        // page.
        Intent intent = new Intent().setAction(FileExplorerActivity.ACTION_ANALYSIS).putExtra("openFrom", "a_freespace_d");
        intent.setClassName("com.file.android.filemanaget", FileExplorerActivity.class.getName());
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
    }

    static List<String> texts(View v, List<String> out) {
        // Collects the texts of visible TextViews depth-first, in child order, appending to out
        // and returning it. A hidden ViewGroup is skipped with all its children.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The texts of each row of the list. */
    static List<List<String>> rows(RecyclerView list) {
        // Reads only attached children, so index i is a child on screen, not an adapter position,
        // and the list must be laid out first.
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i), new ArrayList<String>()));
        }
        return rows;
    }

    /** The storage analysis shortcut on the launcher opens the analysis page in the main window. */
    @Test
    public void theAnalysisShortcutOpensTheAnalysisPage() {
        FileExplorerActivity main = StartPath.startToMain();
        // The launcher shortcut's intent starts TransitActivity. The activity that it starts is
        // then delivered to the running main window as a new intent.
        Intent shortcut = ShortcutUtils.buildIntent(main, TransitActivity.class, ShortcutUtils.shortcutAction);
        TransitActivity transit = Robolectric.buildActivity(TransitActivity.class, shortcut).setup().get();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(main, shadowOf(transit).getNextStartedActivity());
        StartPath.idle();
        assertTrue(main.getCurrentPage() instanceof com.pelvorix.android.view.AnalysisPage);
    }

    @Test
    public void theAnalysisShowsItsTasksThenTheResultCards() {
        startIndexed(MADE);
        final FileExplorerActivity page = openAnalysis();
        final View results = page.findViewById(R.id.analysis_container);
        AnalysisMonitorTest.await("the results are shown", () -> results.getVisibility() == View.VISIBLE);
        // The task list the page showed while the analysis ran: every task has finished.
        List<String> tasks = new ArrayList<>();
        // The task list stays in AnalysisCtrl after the page hides it, so it can still be checked;
        // task.name is the failure message.
        for (AnalysisOptions task : AnalysisCtrl.getInstance().getLoadingItems()) {
            assertTrue(task.name, task.finished);
            tasks.add(task.name);
        }
        assertEquals(Arrays.asList("Storage use", "Large files", "New files", "Redundant files", "Folder sizes",
                "Duplicate files"), tasks);
        // The loading view is gone once the results are shown.
        assertEquals(View.GONE, page.findViewById(R.id.analysis_loading_popview_rlt_loading).getVisibility());
        RecyclerView cards = page.findViewById(R.id.recyclerview);
        String all = rows(cards).toString();
        // The storage use by kind of file, then the cards.
        assertTrue(all, all.contains("Videos,  23 MB") && all.contains("Documents,  8 KB"));
        assertTrue(all, all.contains("Large files") && all.contains("2 items, 23 MB"));
    }

    /** The analysis page of the storage with its results shown. */
    static FileExplorerActivity analysed() {
        FileExplorerActivity page = openAnalysis();
        final View results = page.findViewById(R.id.analysis_container);
        AnalysisMonitorTest.await("the results are shown", () -> results.getVisibility() == View.VISIBLE);
        return page;
    }

    /** Taps the result card of that name and returns the detail page it opens, loaded. */
    static AnalysisResultDetailActivity openCard(FileExplorerActivity page, String title) {
        RecyclerView cards = page.findViewById(R.id.recyclerview);
        AnalysisResultAdapter adapter = (AnalysisResultAdapter) cards.getAdapter();
        // The card is matched on the subtitle of its ListItem. It is then scrolled to, idled and
        // laid out at 480 by 800, so its view holder exists to be clicked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ListItem && title.equals(((ListItem) item).getSubtitle())) {
                cards.scrollToPosition(i);
                StartPath.idle();
                cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                cards.layout(0, 0, 480, 800);
                cards.findViewHolderForAdapterPosition(i).itemView.performClick();
                // Robolectric records the started activity but does not launch it, so the detail
                // activity is built from that intent here.
                Intent intent = shadowOf(page).getNextStartedActivity();
                final AnalysisResultDetailActivity detail = Robolectric.buildActivity(
                        AnalysisResultDetailActivity.class, intent).setup().get();
                // The title gains a "(" once the detail page has loaded its entries.
                AnalysisMonitorTest.await("the detail page is listed", () -> detail.getTitle().toString().contains("("));
                return detail;
            }
        }
        throw new AssertionError(title + " has no card");
    }

    /** The first text of each row of the detail page: the entries' names. */
    static List<String> names(AnalysisResultDetailActivity detail) {
        // Lays the list out at 480 by 2000 first, so rows() sees its children.
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(list)) {
            names.add(row.get(0));
        }
        return names;
    }

    @Test
    public void largeFilesAreListedLargestFirst() {
        startIndexed(MADE);
        AnalysisResultDetailActivity detail = openCard(analysed(), "Large files");
        // film.mp4 (12 MB) before clip.mp4 (11 MB).
        assertEquals(Arrays.asList("film.mp4", "clip.mp4"), names(detail));
    }

    @Test
    public void newAndOldFilesAreTheFilesOfTheLastWeekAndThoseUnchangedFor90Days() {
        startIndexed(MADE);
        FileExplorerActivity page = analysed();
        List<String> recent = names(openCard(page, "New files"));
        // clip.mp4 at 3 days and the files just made count as new; film.mp4 at 200 days does not,
        // and it is the only file untouched for 90 days.
        assertTrue(recent.toString(), recent.containsAll(Arrays.asList("clip.mp4", "a.txt", "b1.dat", "run.log")));
        assertTrue(recent.toString(), !recent.contains("film.mp4"));
        assertEquals(Arrays.asList("film.mp4"), names(openCard(page, "Files unused for 90 days")));
    }

    @Test
    public void redundantFilesAreEmptyFilesLogsAndEmptyFolders() {
        startIndexed(MADE);
        List<String> redundant = names(openCard(analysed(), "Redundant files"));
        assertTrue(redundant.toString(), redundant.containsAll(Arrays.asList("empty.txt", "run.log", "Empty")));
        // Exactly the 0-byte file, the .log file and the Empty folder.
        assertEquals(3, redundant.size());
    }

    /** Waits for the duplicate page to list the five copies made; a failure names what it lists. */
    static void awaitGroups(AnalysisResultDetailActivity detail) {
        try {
            // 5 is the group of three .dat files plus the pair of .txt files. On a timeout, the
            // error carries what was listed.
            AnalysisMonitorTest.await("the groups are listed", () -> names(detail).size() == 5);
        } catch (AssertionError e) {
            throw new AssertionError("the groups are listed: " + names(detail), e);
        }
    }

    @Test
    public void duplicatesComeInGroupsLargestGroupFirst() {
        startIndexed(MADE);
        final AnalysisResultDetailActivity detail = openCard(analysed(), "Duplicate files");
        awaitGroups(detail);
        List<String> same = names(detail);
        // The first three rows are the larger group, in any order within it, then the pair.
        assertTrue(same.toString(), same.subList(0, 3).containsAll(Arrays.asList("b1.dat", "b2.dat", "b3.dat")));
        assertTrue(same.toString(), same.subList(3, 5).containsAll(Arrays.asList("a.txt", "copy of a.txt")));
    }

    @Test
    public void theFolderTreeShowsFolderSizesAndOpensAFolder() {
        startIndexed(MADE);
        AnalysisResultDetailActivity detail = openCard(analysed(), "Folder sizes");
        List<String> folders = names(detail);
        // Movies, at 23 MB, is the largest folder and comes first.
        assertEquals(folders.toString(), "Movies", folders.get(0));
        String footer = ((TextView) detail.findViewById(R.id.analysis_fragment_dir_grid_footer_used_tv)).getText().toString();
        assertTrue(footer, footer.startsWith("Used: 23"));
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        // The first row, Movies, opens in the same page, which then lists its two files largest
        // first.
        list.getChildAt(0).performClick();
        AnalysisMonitorTest.await("the folder is opened", () -> names(detail).contains("film.mp4"));
        assertEquals(Arrays.asList("film.mp4", "clip.mp4"), names(detail));
    }

    /** Taps the listed row of that name, which selects it. */
    static void tapRow(AnalysisResultDetailActivity detail, String name) {
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        // Called for its layout, so the list's children exist before they are searched.
        names(detail);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row is matched on its first visible text; without a match the test fails, naming
            // the row.
            if (texts(list.getChildAt(i), new ArrayList<String>()).get(0).equals(name)) {
                list.getChildAt(i).performClick();
                StartPath.idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void aDeletedResultLeavesTheDiskAndThePage() {
        startIndexed(MADE);
        final AnalysisResultDetailActivity detail = openCard(analysed(), "Large files");
        tapRow(detail, "clip.mp4");
        detail.findViewById(R.id.analysis_detail_delete).performClick();
        // The confirm dialog may open after a short delay, so await polls until it is the latest
        // dialog and showing.
        AnalysisMonitorTest.await("the delete is asked", () -> ShadowDialog.getLatestDialog() instanceof BaseDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((BaseDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        final File clip = new File(root, "Movies/clip.mp4");
        // The file may be deleted off the main thread, so the test waits for it to go; the page
        // then lists only film.mp4.
        AnalysisMonitorTest.await("the file is deleted", () -> !clip.exists());
        AnalysisMonitorTest.await("the page lists the rest", () -> names(detail).equals(Arrays.asList("film.mp4")));
        assertTrue(new File(root, "Movies/film.mp4").exists());
    }

    @Test
    public void aMovedResultGoesToTheChosenFolderAndThePageFollows() {
        startIndexed(MADE);
        final AnalysisResultDetailActivity detail = openCard(analysed(), "Large files");
        tapRow(detail, "film.mp4");
        detail.findViewById(R.id.analysis_detail_move).performClick();
        AnalysisMonitorTest.await("the folder is asked", () -> ShadowDialog.getLatestDialog() instanceof DirChooserDialog);
        DirChooserDialog chooser = (DirChooserDialog) ShadowDialog.getLatestDialog();
        // Browses the chooser to Documents before confirming, so that is the target folder.
        chooser.browseTo(new File(root, "Documents").getPath());
        StartPath.idle();
        chooser.getConfirmButton().performClick();
        final File moved = new File(root, "Documents/film.mp4");
        AnalysisMonitorTest.await("the file is moved", () -> moved.exists() && !new File(root, "Movies/film.mp4").exists());
        AnalysisMonitorTest.await("the page shows its new place", () -> {
            names(detail);
            // The moved row shows its new full path among its texts.
            return rows((RecyclerView) detail.findViewById(R.id.recyclerview)).toString().contains(moved.getPath());
        });
    }

    @Test
    public void deletingEveryCopyOfDuplicatesWarns() {
        startIndexed(MADE);
        final AnalysisResultDetailActivity detail = openCard(analysed(), "Duplicate files");
        awaitGroups(detail);
        // Selects every row of both duplicate groups, leaving no copy unselected.
        for (String name : names(detail)) {
            tapRow(detail, name);
        }
        detail.findViewById(R.id.analysis_detail_delete).performClick();
        AnalysisMonitorTest.await("the delete is asked", () -> ShadowDialog.getLatestDialog() instanceof BaseDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Reads the visible texts of the dialog's whole window to find the warning.
        String asked = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>()).toString();
        assertTrue(asked, asked.contains("Every copy of these files is selected"));
    }

    @Test
    public void filesInAnAppsFolderAreListedUnderTheApp() throws IOException {
        // Installs a package labelled "Notes" whose name matches the folder under Android/data
        // below.
        android.content.pm.PackageInfo notes = new android.content.pm.PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new android.content.pm.ApplicationInfo();
        notes.applicationInfo.packageName = "com.example.notes";
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
        File data = new File(root, "Android/data/com.example.notes/files");
        data.mkdirs();
        AnalysisMonitorTest.write(new File(data, "notes.db"), 5000);
        // notes.db is not in MADE, so its indexing is awaited separately.
        startIndexed(MADE);
        AnalysisMonitorTest.await("the storage is indexed", () -> AnalysisMonitorTest.indexed("notes.db") == 1);
        final AnalysisResultDetailActivity detail = openCard(analysed(), "Files in app folders");
        // The card lists the app by its label. Tapping the row opens the app's files.
        assertEquals(Arrays.asList("Notes"), names(detail));
        ((RecyclerView) detail.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        AnalysisMonitorTest.await("the app's files are listed", () -> names(detail).equals(Arrays.asList("notes.db")));
    }

    @Test
    public void theDailyReportFromItsNotificationShowsYesterdaysNewFilesInFiveGroupsAndTheRest() throws IOException {
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        // Noon yesterday keeps the files inside yesterday's date at any time of day the test runs.
        yesterday.set(java.util.Calendar.HOUR_OF_DAY, 12);
        String[] folders = {"Download", "Pictures", "Music", "Podcasts", "Books", "Recordings", "Notes"};
        // Installed before the main window starts.
        MediaStoreFake.install();
        StartPath.startToMain();
        // The media library has found the files the user got yesterday.
        for (int i = 0; i < folders.length; i++) {
            File folder = new File(root, folders[i]);
            folder.mkdirs();
            File file = new File(folder, "day" + i + ".bin");
            // Sizes fall from 7000 bytes for Download to 1000 for Notes, so the folders rank in
            // the order they are listed.
            sized(file, 1000L * (folders.length - i), yesterday.getTimeInMillis());
            MediaStoreFake.scan(file);
        }
        Intent notification = new Intent().setAction(FileExplorerActivity.ACTION_DAILY_REPORT);
        notification.setClassName("com.file.android.filemanaget", FileExplorerActivity.class.getName());
        FileExplorerActivity opened = Robolectric.buildActivity(FileExplorerActivity.class, notification).setup().get();
        // The notification's action makes the main window start the daily report, which is built
        // from that intent.
        Intent report = shadowOf(opened).getNextStartedActivity();
        final android.app.Activity daily = Robolectric.buildActivity(
                com.pelvorix.android.pop.app.analysis.daily.NewFileDailyActivity.class, report).setup().get();
        final ViewGroup list = daily.findViewById(R.id.daily_app_list_view);
        final TextView descView = daily.findViewById(R.id.daily_des_tv);
        AnalysisMonitorTest.await("the report is loaded", () -> descView.getText().length() > 0);
        assertEquals(descView.getText().toString(), View.VISIBLE, list.getVisibility());
        List<String> groups = texts(list, new ArrayList<String>());
        // Six children: five named groups plus one row for the rest. Download, the largest, is
        // named; Notes, the smallest, is not.
        assertEquals(groups.toString(), 6, list.getChildCount());
        assertTrue(groups.toString(), groups.contains("Download") && !groups.contains("Notes"));
        assertEquals(View.VISIBLE, daily.findViewById(R.id.daily_chart_ll).getVisibility());
        String desc = descView.getText().toString();
        assertTrue(desc, desc.startsWith("New files today take up"));
    }
}
