package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.app.OpenRecommActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A file that several apps open goes through the open-with chooser, which remembers "always" (job 5). */
@RunWith(RobolectricTestRunner.class)
public class CoreOpenWithTest {
    private static final ComponentName READER = new ComponentName("org.example.reader", "org.example.reader.View");
    private static final ComponentName VIEWER = new ComponentName("org.example.viewer", "org.example.viewer.Open");
    private File root;

    @Before
    public void makeFile() throws IOException {
        PermissionState.getInstance().setState(-1);
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        new File(root, "paper.pdf").createNewFile();
    }

    private static void takesPdf(FileExplorerActivity main, ComponentName app) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void theChooserListsTheAppsAndOpensWithTheOneChosenAlways() {
        FileExplorerActivity main = StartPath.startToMain();
        takesPdf(main, READER);
        takesPdf(main, VIEWER);
        StartPath.tap(main, "paper.pdf");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenRecommActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<OpenRecommActivity> controller = Robolectric.buildActivity(OpenRecommActivity.class, started).setup();
        OpenRecommActivity chooser = controller.get();
        ListView list = chooser.findViewById(R.id.open_recomm_open_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> labels = new ArrayList<>();
        int viewer = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.openapp_item_text)).getText().toString());
            if (labels.get(i).contains("viewer")) {
                viewer = i;
            }
        }
        assertEquals(labels.toString(), 2, labels.size());
        assertTrue(labels.toString(), viewer >= 0);

        list.performItemClick(null, viewer, viewer);
        chooser.findViewById(R.id.open_recomm_always_txt).performClick();
        Intent view = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(VIEWER, view.getComponent());
        assertEquals(new File(root, "paper.pdf"), FileContentProvider.getFile(view.getData()));
        assertTrue(chooser.isFinishing());

        // The next time, the file opens with the app chosen, without the chooser.
        StartPath.tap(main, "paper.pdf");
        Intent again = shadowOf(main).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(VIEWER, again.getComponent());
        assertEquals(Intent.ACTION_VIEW, again.getAction());
    }
}
