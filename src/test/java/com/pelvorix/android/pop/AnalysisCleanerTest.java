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
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.SpaceNotEnoughDialog;
import com.pelvorix.fs.util.FormatUtils;
import com.zenberix.runtime.PermissionState;

import app.analysis.DownloadCategory;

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

    @Test
    public void theCleanerListsTheJunkGroupsAndCleansTheCheckedItems() throws IOException {
        AnalysisMonitorTest.newProcess();
        PermissionState.getInstance().setState(-1);
        File download = new File(DownloadCategory.getDownloadDirectory());
        File setup = new File(download, "setup.zip");
        File old = new File(download, "old/notes.txt");
        old.getParentFile().mkdirs();
        AnalysisMonitorTest.write(setup, 3000);
        AnalysisMonitorTest.write(old, 1000);
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 4343, new String[]{"com.example.game"})));
        FileExplorerActivity main = StartPath.startToMain();

        new SpaceNotEnoughDialog(main, 1 << 20, 1000).show();
        StartPath.idle();
        ((SpaceNotEnoughDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        StartPath.idle();
        final TextView action = main.findViewById(R.id.clean_action);
        AnalysisMonitorTest.await("the scan ends", () -> "Clean".equals(action.getText().toString()));

        final RecyclerView list = main.findViewById(R.id.clean_list);
        List<List<String>> rows = laidOut(list);
        assertEquals(rows.toString(), Arrays.asList(Arrays.asList("Downloads", FormatUtils.formatSize(4000)),
                Arrays.asList("Memory", FormatUtils.formatSize(2048 << 10)),
                Arrays.asList("com.example.game", FormatUtils.formatSize(2048 << 10))),
                Arrays.asList(rows.get(0), rows.get(3), rows.get(4)));
        String files = rows.subList(1, 3).toString();
        assertTrue(files, files.contains("setup.zip") && files.contains("notes.txt"));

        // Downloads start unchecked: the group's box checks them all; the app is checked.
        list.getChildAt(0).findViewById(R.id.junk_checkbox_wrap).performClick();
        StartPath.idle();
        TextView size = main.findViewById(R.id.clean_size);
        assertEquals(FormatUtils.formatSize(4000 + (2048 << 10)), size.getText().toString());
        action.performClick();
        final TextView hint = main.findViewById(R.id.clean_hint);
        AnalysisMonitorTest.await("the items are cleaned", () -> "Cleaned".equals(hint.getText().toString()));
        assertFalse(setup.exists());
        assertFalse(old.exists());
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(FormatUtils.formatSize(4000 + (2048 << 10)), size.getText().toString());
        AnalysisMonitorTest.await("the result cards show", () -> laidOut(list).toString().contains("File Logger"));
    }

    static List<List<String>> laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return AnalysisPageTest.rows(list);
    }
}
