/*
 * Robolectric tests of the open-with chooser. An empty paper.pdf is created, and two apps are
 * registered in the package manager with PDF view filters. Tapping the file in the main window
 * starts OpenRecommActivity, whose list rows are read and clicked. One test checks that choosing
 * "always" opens with the picked app and that the next tap skips the chooser. The other serves a
 * remote config from a local ConfigServer, whose URL is written into preferences, and checks that
 * the promoted app is listed first and preselected. The server starts before each test and stops
 * after it.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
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
import com.pelvorix.android.pop.view.utils.AppResolver;
import com.pelvorix.android.pop.view.utils.RecommendLoader;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.analysis.RemoteConfigLoader;

/** A file that several apps open goes through the open-with chooser, which remembers "always" (job 5). */
@RunWith(RobolectricTestRunner.class)
public class CoreOpenWithTest {
    /**
     * These components exist only as package manager entries added by takesPdf; the test tells the
     * two rows apart by looking for "viewer" in a label.
     */
    private static final ComponentName READER = new ComponentName("org.example.reader", "org.example.reader.View");
    private static final ComponentName VIEWER = new ComponentName("org.example.viewer", "org.example.viewer.Open");
    private File root;
    private ConfigServer server;

    @Before
    public void makeFile() throws Exception {
        SceneSupport.reset();
        server = new ConfigServer();
        // commit() writes at once, so the server URL is in place before the main window starts and
        // loads the config.
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(RemoteConfigLoader.KEY_SERVER_URL, server.url()).commit();
        PermissionState.getInstance().setState(-1);
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // The file is empty; only its name and extension matter to the chooser.
        new File(root, "paper.pdf").createNewFile();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The chooser that tapping paper.pdf in the main window starts, with its rows laid out. */
    private static OpenRecommActivity choose(FileExplorerActivity main) {
        // The tap only records a started intent; the chooser is built from it next.
        StartPath.tap(main, "paper.pdf");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenRecommActivity.class.getName(), started.getComponent().getClassName());
        OpenRecommActivity chooser = Robolectric.buildActivity(OpenRecommActivity.class, started).setup().get();
        ListView list = chooser.findViewById(R.id.open_recomm_open_list);
        // The list is measured and laid out at an exact 480 by 800, so it has a size and rows as
        // it would on a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return chooser;
    }

    /**
     * The open-with chooser that a tap in the main window started: picks the app of that activity
     * in it, once, and gives the intent the chooser opens the file with.
     */
    static Intent openWith(FileExplorerActivity main, String activityName) {
        // The caller must already have tapped a file, so that the chooser intent is the next one
        // started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenRecommActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<OpenRecommActivity> controller = Robolectric.buildActivity(OpenRecommActivity.class, started).setup();
        OpenRecommActivity chooser = controller.get();
        ListView list = chooser.findViewById(R.id.open_recomm_open_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the resolved app's activity name, not by their label.
            if (activityName.equals(((AppResolver.ResolvedApp) list.getAdapter().getItem(i)).activityName)) {
                list.performItemClick(null, i, i);
            }
        }
        // "Once" opens the file without remembering the choice.
        chooser.findViewById(R.id.open_recomm_once_txt).performClick();
        Intent opened = shadowOf(chooser).getNextStartedActivity();
        // The chooser has finished: its window goes.
        controller.pause().stop().destroy();
        return opened;
    }

    private static List<String> labels(OpenRecommActivity chooser) {
        ListView list = chooser.findViewById(R.id.open_recomm_open_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a null convertView, each row is inflated anew and its label is read from the
            // bound text view.
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.openapp_item_text)).getText().toString());
        }
        return labels;
    }

    private static void takesPdf(FileExplorerActivity main, ComponentName app) {
        // VIEW with the DEFAULT category and the PDF type is what an implicit view intent for the
        // file must match to resolve to the app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked exception for malformed types; the literal is valid,
            // so an error here is rethrown as an AssertionError.
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // The component is added before its filter so the filter has an activity to attach to.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void theChooserListsTheAppsAndOpensWithTheOneChosenAlways() {
        FileExplorerActivity main = StartPath.startToMain();
        takesPdf(main, READER);
        takesPdf(main, VIEWER);
        OpenRecommActivity chooser = choose(main);
        List<String> labels = labels(chooser);
        assertEquals(labels.toString(), 2, labels.size());
        // The order of the two rows isn't fixed, so the index of the row whose label contains
        // "viewer" is worked out; the next assert catches the case where neither label does.
        int viewer = labels.get(0).contains("viewer") ? 0 : 1;
        assertTrue(labels.toString(), labels.get(viewer).contains("viewer"));

        ListView list = chooser.findViewById(R.id.open_recomm_open_list);
        list.performItemClick(null, viewer, viewer);
        // "Always" opens the file and remembers the app for this file type.
        chooser.findViewById(R.id.open_recomm_always_txt).performClick();
        Intent view = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(VIEWER, view.getComponent());
        // The data URI maps back through FileContentProvider to the original file.
        assertEquals(new File(root, "paper.pdf"), FileContentProvider.getFile(view.getData()));
        assertTrue(chooser.isFinishing());

        // The next time, the file opens with the app chosen, without the chooser.
        StartPath.tap(main, "paper.pdf");
        Intent again = shadowOf(main).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(VIEWER, again.getComponent());
        assertEquals(Intent.ACTION_VIEW, again.getAction());
    }

    @Test
    public void anUnpaidUserIsOfferedThePromotedAppOfTheRemoteConfigFirst() {
        // Serves a recommend_loader config with one rule, strategy 1, for .pdf and .doc files,
        // recommending one app with a download page.
        server.put("recommend_loader", "{\"name\":\"recommend_loader\",\"enable\":true,\"datas\":{\"recommData\":["
                + "{\"file\":{\"strategy\":1,\"ext\":\".pdf|.doc\"},\"recommends\":[{\"type\":\"app\","
                + "\"package\":\"org.example.pdfpro\",\"appId\":\"pdfpro\",\"downloadUrl\":\"https://apps.example.org/pdfpro\","
                + "\"icon\":\"\",\"title\":{\"cn\":\"PDF Pro\",\"en\":\"PDF Pro\"}}]}]}}");
        FileExplorerActivity main = StartPath.startToMain();
        // The config loads in the background. The tap waits until RecommendLoader has its data, or
        // the chooser could list only the two installed apps.
        SceneSupport.waitFor(() -> RecommendLoader.getInstance().getRecommendData() != null);
        takesPdf(main, READER);
        takesPdf(main, VIEWER);

        OpenRecommActivity chooser = choose(main);
        List<String> labels = labels(chooser);
        // Three rows: the promoted app first, then the two installed ones.
        assertEquals(labels.toString(), 3, labels.size());
        assertEquals("PDF Pro", labels.get(0));
        // It is chosen to start with: opening takes the user to its page.
        chooser.findViewById(R.id.open_recomm_once_txt).performClick();
        Intent page = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Opening a promoted app that isn't installed views its download URL from the config.
        assertEquals("https://apps.example.org/pdfpro", page.getDataString());
    }
}
