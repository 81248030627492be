package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The junk cleaner, opened by the "Clean" button of the prompt that storage is full: it lists the
 * junk groups with their sizes, and cleaning deletes the checked files.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisCleanerTest {

    @Test
    public void theCleanerListsTheJunkGroupsAndDeletesTheCheckedFiles() throws IOException {
        AnalysisMonitorTest.newProcess();
        PermissionState.getInstance().setState(-1);
        File download = new File(DownloadCategory.getDownloadDirectory());
        download.mkdirs();
        File setup = new File(download, "setup.zip");
        File old = new File(download, "old/notes.txt");
        old.getParentFile().mkdirs();
        AnalysisMonitorTest.write(setup, 3000);
        AnalysisMonitorTest.write(old, 1000);
        FileExplorerActivity main = StartPath.startToMain();

        new SpaceNotEnoughDialog(main, 1 << 20, 1000).show();
        StartPath.idle();
        ((SpaceNotEnoughDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        StartPath.idle();
        final TextView action = main.findViewById(R.id.clean_action);
        AnalysisMonitorTest.await("the scan ends", () -> "Clean".equals(action.getText().toString()));

        final RecyclerView list = main.findViewById(R.id.clean_list);
        List<List<String>> rows = laidOut(list);
        assertEquals(rows.toString(), "[Downloads, " + FormatUtils.formatSize(4000) + "]", rows.get(0).toString());
        assertTrue(rows.toString(), rows.toString().contains("Memory"));
        String files = rows.subList(1, 3).toString();
        assertTrue(files, files.contains("setup.zip") && files.contains("notes.txt"));

        // Downloads start unchecked: the group's box checks them all.
        list.getChildAt(0).findViewById(R.id.junk_checkbox_wrap).performClick();
        StartPath.idle();
        TextView size = main.findViewById(R.id.clean_size);
        assertEquals(FormatUtils.formatSize(4000), size.getText().toString());
        action.performClick();
        final TextView hint = main.findViewById(R.id.clean_hint);
        AnalysisMonitorTest.await("the files are cleaned", () -> "Cleaned".equals(hint.getText().toString()));
        assertFalse(setup.exists());
        assertFalse(old.exists());
        assertEquals(FormatUtils.formatSize(4000), size.getText().toString());
    }

    static List<List<String>> laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return AnalysisPageTest.rows(list);
    }
}
