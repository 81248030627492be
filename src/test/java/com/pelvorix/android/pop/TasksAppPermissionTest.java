/*
 * Tests the permission list reached from an installed app's properties in the app list.
 * installNotes starts the app to its main window, registers labels for two permissions and
 * installs a fake Notes package that requests both. openPermissions walks the menus to the
 * properties dialog, waits for a dialog with a two-row list and lays that list out so its rows
 * exist as children; rows reads each one as its label plus a checkbox mark. With the permission
 * manager service bound, taps grant and revoke; without it, only the labels are listed.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.permmgrservice.service.PermMgrService;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An installed app's permissions, from its properties in the app list (app://user). */
@RunWith(RobolectricTestRunner.class)
public class TasksAppPermissionTest {
    /**
     * Package name of the fake app, and the key the manager is asked about.
     */
    private static final String NOTES = "com.example.notes";
    private FileExplorerActivity main;

    @Before
    public void installNotes() throws IOException {
        // Resets the permission flow so startToMain meets the explanation dialog again.
        PermissionState.getInstance().setState(-1);
        main = StartPath.startToMain();
        // Each pair is a permission name and the label the list should show for it, in the row
        // order the tests check.
        String[][] labels = {{Manifest.permission.CAMERA, "take pictures"}, {Manifest.permission.READ_CONTACTS, "read your contacts"}};
        for (String[] label : labels) {
            PermissionInfo info = new PermissionInfo();
            info.name = label[0];
            info.nonLocalizedLabel = label[1];
            shadowOf(main.getPackageManager()).addPermissionInfo(info);
        }
        PackageInfo notes = new PackageInfo();
        notes.packageName = NOTES;
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = NOTES;
        // sourceDir points at an existing empty temp file.
        notes.applicationInfo.sourceDir = File.createTempFile("notes", ".apk").getPath();
        // The label the app list shows, and the name select taps.
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        notes.requestedPermissions = new String[]{labels[0][0], labels[1][0]};
        shadowOf(main.getPackageManager()).installPackage(notes);
    }

    /** Long-presses Notes in the app list, opens its properties and taps the permissions button. */
    private ListView openPermissions(String button) throws InterruptedException {
        TasksFileOpsTest.menu(main, R.id.menu_apps);
        // The app list loads asynchronously, so selection waits until Notes is shown.
        FsPages.awaitNames(main, "Notes");
        TasksFileOpsTest.select(main, "Notes");
        TasksFileOpsTest.menu(main, R.id.menu_properties);
        // button is the label of the permission button in the properties dialog; the tests pass
        // the manage or view label.
        TasksFileOpsTest.click(ShadowDialog.getLatestDialog(), button);
        // One-element array so the lambda can hand the found list back.
        ListView[] list = new ListView[1];
        FsPages.await(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            // Only a showing dialog with a ListView of exactly two entries counts, matching Notes'
            // two permissions; other dialogs keep the wait going.
            list[0] = shown.isShowing() ? TasksFileOpsTest.find(shown.getWindow().getDecorView(), ListView.class,
                    l -> l.getAdapter() != null && l.getAdapter().getCount() == 2) : null;
            return list[0] != null;
        });
        // A ListView creates its child rows only in layout, so it is measured at 1080 wide exactly
        // and at most 1920 high.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Laid out at its measured height so both rows become children for rows() and
        // performItemClick.
        list[0].layout(0, 0, 1080, list[0].getMeasuredHeight());
        return list[0];
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.common_dialog_item_checkbox);
            // A hidden checkbox adds nothing; otherwise a checked box adds [x] and an unchecked
            // one adds [ ].
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.common_dialog_item_text)).getText()
                    + (box.getVisibility() != View.VISIBLE ? "" : box.isChecked() ? " [x]" : " [ ]"));
        }
        return rows;
    }

    @Test
    public void theManagerAppGrantsAndRevokesWhatIsTapped() throws InterruptedException {
        // The permission manager, another app, is installed and serves its action.
        PermMgrService manager = Robolectric.setupService(PermMgrService.class);
        ComponentName name = new ComponentName("com.pelvorix.android.permmgrservice", PermMgrService.class.getName());
        shadowOf(main.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(main.getPackageManager()).addIntentFilterForService(name, new IntentFilter("ESPermMgrService"));
        // Binding to this component returns the in-process service's binder, so the app talks to
        // manager directly.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(name, manager.onBind(null));

        ListView list = openPermissions(main.getString(R.string.manage_permission));
        // Both rows start unchecked: nothing is granted before a tap.
        assertEquals(Arrays.asList("take pictures [ ]", "read your contacts [ ]"), rows(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row updates asynchronously, so the test waits for it before asking the manager.
        FsPages.await(() -> rows(list).get(0).equals("take pictures [x]"));
        assertTrue(manager.isGranted(NOTES, Manifest.permission.CAMERA));
        // Only the tapped permission changes.
        assertFalse(manager.isGranted(NOTES, Manifest.permission.READ_CONTACTS));

        // A second tap on the same row revokes the grant.
        list.performItemClick(list.getChildAt(0), 0, 0);
        FsPages.await(() -> rows(list).get(0).equals("take pictures [ ]"));
        assertFalse(manager.isGranted(NOTES, Manifest.permission.CAMERA));
    }

    @Test
    public void withoutTheManagerAppThePermissionsAreOnlyListed() throws InterruptedException {
        // Without a bound manager, the view button lists the labels with their checkboxes hidden.
        ListView list = openPermissions(main.getString(R.string.view_permission));
        assertEquals(Arrays.asList("take pictures", "read your contacts"), rows(list));
    }
}
