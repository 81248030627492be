/*
 * Sets up one fake installed app, Notes, that asks for WAKE_LOCK, keeps 6000 bytes of cache on
 * external storage and runs in one process. The app analysis is then started through the page's
 * category popup. The first test checks the finished task list, the cards and the figures dialog
 * for the app. The second opens the battery card and checks the permission group and its
 * description dialog. Helpers from AnalysisMonitorTest and AnalysisPageTest do the waiting and
 * read the views.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisOptions;
import com.pelvorix.android.pop.app.analysis.AnalysisResultDetailActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app analysis, chosen in the analysis page's category popup: the running apps by memory,
 * the apps by the cache they keep on the storage, the apps that hold battery-draining permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisAppsTest {
    private File root;

    @After
    public void stopMonitor() throws Exception {
        // As an @After method, stopServices runs after every test, including a failed one.
        AnalysisMonitorTest.stopServices();
    }

    @Before
    public void makeApps() throws IOException {
        AnalysisMonitorTest.newProcess();
        PermissionState.getInstance().setState(-1);
        root = Environment.getExternalStorageDirectory();
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = "com.example.notes";
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        notes.requestedPermissions = new String[]{"android.permission.WAKE_LOCK"};
        // installPackage makes Notes visible to the package manager; its requested WAKE_LOCK is
        // what the battery page must group it under.
        shadowOf(app.getPackageManager()).installPackage(notes);
        File cache = new File(root, "Android/data/com.example.notes/cache");
        cache.mkdirs();
        // 6000 bytes is 6000 / 1024 = 5.86 KB, the size the cache card and the dialog must show.
        AnalysisMonitorTest.write(new File(cache, "thumbs.bin"), 6000);
        // One process with pid 4242 for the package, so the memory card lists one item and the
        // dialog must show "Processes: 1".
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("com.example.notes", 4242,
                new String[]{"com.example.notes"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(proc));
    }

    /** The analysis page, analysing the apps as chosen in its category popup. */
    static FileExplorerActivity analysedApps() {
        AnalysisPageTest.startIndexed("thumbs.bin");
        FileExplorerActivity page = AnalysisPageTest.analysed();
        page.findViewById(R.id.ll_analysis_catgory_content).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = popup.getContentView().findViewById(R.id.listview);
        // The apps entry is the last in the popup list, so its position is the count minus one.
        int apps = choices.getAdapter().getCount() - 1;
        choices.performItemClick(null, apps, apps);
        // The cards are read only after AnalysisCtrl reports the analysis finished.
        AnalysisMonitorTest.await("the apps are analysed", () -> AnalysisCtrl.getInstance().isFinished());
        StartPath.idle();
        return page;
    }

    @Test
    public void theAppAnalysisListsAppsByMemoryCacheAndBatteryAndShowsAnAppsProcessesAndCache() {
        FileExplorerActivity page = analysedApps();
        List<String> tasks = new ArrayList<>();
        for (AnalysisOptions task : AnalysisCtrl.getInstance().getLoadingItems()) {
            assertTrue(task.name, task.finished);
            tasks.add(task.name);
        }
        // The tasks must appear in exactly this order, each one finished.
        assertEquals(Arrays.asList("Memory use", "App caches", "Battery use", "Installed apps"), tasks);
        String cards = AnalysisPageTest.rows((RecyclerView) page.findViewById(R.id.recyclerview)).toString();
        // A card reads as its title, item count and total size, followed by each app with its
        // size.
        assertTrue(cards, cards.contains("[Apps by cache, 1 items, 5.86 KB, Notes, 5.86 KB]"));
        assertTrue(cards, cards.contains("[Apps by memory, 1 items,"));
        AnalysisResultDetailActivity cache = AnalysisPageTest.openCard(page, "Apps by cache");
        assertEquals(Arrays.asList("Notes"), AnalysisPageTest.names(cache));
        RecyclerView list = cache.findViewById(R.id.recyclerview);
        // The checkbox of the first row opens the app's figures, and the test waits because the
        // dialog is checked only once it has appeared.
        list.getChildAt(0).findViewById(R.id.analysis_result_file_grid_item_checkbox).performClick();
        AnalysisMonitorTest.await("the app's figures are shown", () -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        String info = AnalysisPageTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>()).toString();
        assertTrue(info, info.contains("Processes: 1") && info.contains("Cache: 5.86 KB"));
    }

    @Test
    public void theBatteryPageGroupsTheAppsByTheDrainingPermissionTheyHold() {
        AnalysisResultDetailActivity battery = AnalysisPageTest.openCard(analysedApps(), "Apps that drain the battery");
        RecyclerView list = battery.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Keep the device awake"), AnalysisPageTest.names(battery));
        list.getChildAt(0).performClick();
        // Clicking the group row expands it, so the names grow from the group alone to the group
        // plus its app.
        AnalysisMonitorTest.await("the group opens", () -> AnalysisPageTest.names(battery).size() == 2);
        assertEquals("Notes", AnalysisPageTest.names(battery).get(1));
        // The group's description area opens a dialog that must name the permission and the level
        // Medium.
        list.getChildAt(0).findViewById(R.id.analysis_result_sensitive_permission_group_des_ll).performClick();
        String shown = AnalysisPageTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>()).toString();
        assertTrue(shown, shown.contains("android.permission.WAKE_LOCK") && shown.contains("Medium"));
    }
}
