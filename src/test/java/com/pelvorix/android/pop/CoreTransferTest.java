package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.TransferPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.analysis.TransferManager;

/** The send/receive page (filesend://) in the main window, with its transfer history. */
@RunWith(RobolectricTestRunner.class)
public class CoreTransferTest {

    @Before
    public void reset() {
        // Page and window state is reset before each test.
        FsPages.reset();
        // The history's database belongs to the application of the test that opened it.
        TransferManager.getInstance().release();
    }

    @Test
    public void theSendPageListsTheReceivedFileAndItsSendButtonPicksFiles() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        AppSettings.getInstance().setTransferUserName("me");
        File got = new File(Environment.getExternalStorageDirectory(), "Download/from-peer.txt");
        got.getParentFile().mkdirs();
        // The received file exists on disk, so the tap on its history row has a real file to open.
        Files.write(got.toPath(), "hi".getBytes(StandardCharsets.UTF_8));
        TransferManager.getInstance().saveRecord(got.getPath(), 5, System.currentTimeMillis(), "peer", 1,
                "2026-12-13_1", null);
        // A picture received earlier counts beside the Pictures category.
        TransferManager.getInstance().saveRecord(new File(got.getParentFile(), "p.jpg").getPath(), 1,
                System.currentTimeMillis() - 1000, "peer", 1, "2026-12-12_1", null);

        // An app the user installed, for the picker's App tab.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // sourceDir reuses the received file's path, so the package file the picker would send
        // exists on disk.
        notes.applicationInfo.sourceDir = got.getPath();
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(main.getPackageManager()).installPackage(notes);

        main.openPath("filesend://");
        assertTrue(main.getCurrentPage() instanceof TransferPage);
        View page = main.getCurrentPage().getContentView();
        List<String> shown = new ArrayList<>();
        // The user scrolls the history up, below the send and category rows.
        RecyclerView history = page.findViewById(R.id.file_transfer_recyclerview);
        // History rows are bound only when scrolled into view, so each round scrolls to the last
        // row and collects the texts again; shown is cleared first, so after the wait it holds
        // only the final pass.
        FsPages.await(() -> {
            history.scrollToPosition(history.getAdapter().getItemCount() - 1);
            shown.clear();
            AnalysisPageTest.texts(page, shown);
            return shown.contains("from-peer.txt");
        });
        // The batch header must show in the same pass as the file name.
        assertTrue(shown.toString(), shown.contains("Transfers on 2026-12-13(1)"));

        // A tap on it opens the file.
        for (int i = 0; i < history.getChildCount(); i++) {
            if (AnalysisPageTest.texts(history.getChildAt(i), new ArrayList<>()).contains("from-peer.txt")) {
                history.getChildAt(i).performClick();
            }
        }
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The intent's data is a FileContentProvider URI that maps back to the received file.
        assertEquals(got, FileContentProvider.getFile(open.getData()));

        // Scrolling back to the top brings the category row into view again.
        history.scrollToPosition(0);
        FsPages.idle();
        assertTrue(AnalysisPageTest.texts(page, new ArrayList<>()).contains(main.getString(R.string.category_picture) + " (1)"));
        // AnalysisFinderTest.find returns the view in the list that carries the text Send.
        AnalysisFinderTest.find(history, "Send").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TransferFileSelectActivity.class.getName(), started.getComponent().getClassName());
        // The picker's App tab lists it, to be sent as its package file.
        TransferFileSelectActivity picker = Robolectric.buildActivity(TransferFileSelectActivity.class, started).setup().get();
        // The five category tabs follow one tab per storage: App is the first of them.
        ViewPager tabs = picker.findViewById(R.id.activity_file_viewpager);
        // With one storage the adapter has 6 tabs, so 6 − 5 selects index 1, the App tab.
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 5);
        FsPages.await(() -> AnalysisPageTest.texts(picker.currentFragment.getView(), new ArrayList<>()).contains("Notes"));

        // Leaving the page for the storage closes it.
        main.openPath(Environment.getExternalStorageDirectory().getPath());
        // Listing Download shows that the storage listing has replaced the transfer page.
        FsPages.awaitNames(main, "Download");
    }
}
