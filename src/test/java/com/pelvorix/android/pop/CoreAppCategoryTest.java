/*
 * Installs a user app and a system app in the shadow package manager, opens the app page from the
 * menu, and checks that each category lists only its own apps and that the popup's label follows
 * the pick.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.AppCategoryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The app page (app://, from the menu) lists the installed apps of the category picked in its category popup. */
@RunWith(RobolectricTestRunner.class)
public class CoreAppCategoryTest {

    @Before
    public void reset() {
        // Set to -1 before each test so a state left by an earlier test does not carry over.
        com.zenberix.runtime.PermissionState.getInstance().setState(-1);
    }

    /**
     * The temporary file gives the package a real source path; the name becomes the label shown in
     * the list, and the flags decide its category.
     */
    private static void install(FileExplorerActivity main, String name, int flags) throws Exception {
        File apk = File.createTempFile(name, ".apk");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + name.toLowerCase();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = name;
        info.applicationInfo.flags = flags;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    @Test
    public void theCategoryPickedListsItsApps() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        install(main, "Notes", 0);
        // FLAG_SYSTEM puts Dialer in the system category, while flags 0 leaves Notes a user app.
        install(main, "Dialer", ApplicationInfo.FLAG_SYSTEM);

        TasksFileOpsTest.menu(main, R.id.menu_apps);
        assertTrue(main.getCurrentPage() instanceof AppCategoryView);
        // The page opens on user apps, so Notes is listed and Dialer is not.
        List<String> names = FsPages.awaitNames(main, "Notes");
        assertFalse(names.contains("Dialer"));
        View page = main.getCurrentPage().getContentView();
        TextView label = page.findViewById(R.id.tv_app_catgory);
        assertEquals("User apps", label.getText().toString());

        page.findViewById(R.id.ll_app_catgory_content).performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView categories = popup.getContentView().findViewById(R.id.listview);
        // Item 1 of the popup is the system category; picking it reloads the list, renames the
        // label and closes the popup.
        shadowOf(categories).performItemClick(1);
        names = FsPages.awaitNames(main, "Dialer");
        assertFalse(names.contains("Notes"));
        assertEquals("System apps", label.getText().toString());
        assertFalse(popup.isShowing());
    }
}
