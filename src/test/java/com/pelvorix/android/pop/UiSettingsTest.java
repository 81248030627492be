package com.pelvorix.android.pop;

import static com.pelvorix.android.pop.TasksFileOpsTest.click;
import static com.pelvorix.android.pop.TasksFileOpsTest.menu;
import static com.pelvorix.android.pop.TasksFileOpsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileTypeUtils;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The settings screen as reached from the main window's menu, and the dialogs of its entries. */
@RunWith(RobolectricTestRunner.class)
public class UiSettingsTest {
    private MockWebServer updateServer;

    @Before
    public void start() {
        PermissionState.getInstance().setState(-1);
        AppSettings.getInstance().setWindowPaths(new ArrayList<String>());
        AppSettings.getInstance().setRootEnabled(false);
    }

    @After
    public void stop() throws Exception {
        AppSettings.getInstance().setWindowPaths(new ArrayList<String>());
        if (updateServer != null) {
            updateServer.shutdown();
        }
    }

    private static PopPreferenceActivity openSettings(FileExplorerActivity main) {
        menu(main, R.id.menu_settings);
        return (PopPreferenceActivity) StartPath.next(main);
    }

    /** Taps the entry with that key in the settings list. */
    private static void tap(PopPreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                settings.getPreferenceScreen().onItemClick(list, null, i, i);
                StartPath.idle();
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    @Test
    public void updateCheckFetchesTheServerSetAndOpensTheMarket() throws Exception {
        updateServer = new MockWebServer();
        updateServer.enqueue(new MockResponse().setBody("{\"version\":\"999999\",\"market\":"
                + "\"market://details?id=org.example.files\",\"urls\":[{\"url\":\"http://127.0.0.1/app.apk\"}]}"));
        updateServer.start();
        AppSettings.getInstance().putString("update_server_url", updateServer.url("/version.json").toString());
        PackageInfo store = new PackageInfo();
        store.packageName = AppInfoUtils.PLAY_STORE_PACKAGE;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);

        PopPreferenceActivity settings = openSettings(StartPath.startToMain());
        tap(settings, "preference_check_update");
        Dialog dialog = ShadowDialog.getLatestDialog();
        String found = settings.getString(R.string.upgrade_found_update);
        TextView info = dialog.findViewById(R.id.upgrade_show_info);
        waitFor(() -> found.contentEquals(info.getText()));
        assertEquals("/version.json", updateServer.takeRequest().getPath());
        click(dialog, settings.getString(R.string.recommend_button_upgrade));
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=org.example.files", market.getDataString());
    }

    @Test
    public void addedDocumentExtensionIsTakenAsADocument() {
        PopPreferenceActivity settings = openSettings(StartPath.startToMain());
        tap(settings, "preference_document_format");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TasksFileOpsTest.findEdit(dialog.getWindow().getDecorView()).setText("xyz");
        click(dialog, settings.getString(R.string.confirm_ok));
        assertEquals(FileTypeUtils.TYPE_DOCUMENT, FileTypeUtils.getType("/sdcard/notes.xyz"));
    }

    @Test
    public void startupWindowChosenOpensWithTheNextStart() {
        PopPreferenceActivity settings = openSettings(StartPath.startToMain());
        tap(settings, "preference_window_list");
        ExpandableListView places = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The second of the places: storage, Download, DCIM.
        places.getExpandableListAdapter().getChildView(1, 1, false, null, places).performClick();
        StartPath.idle();
        String download = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        assertEquals(java.util.Collections.singletonList(download), AppSettings.getInstance().getWindowPaths());

        FileExplorerActivity main = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        assertEquals(2, main.getWindowListManager().getCount());
        assertEquals(new java.io.File(download).getPath(), main.getCurrentPath());
    }

    @Test
    public void rootExplorerWithoutSuStaysOff() {
        PopPreferenceActivity settings = openSettings(StartPath.startToMain());
        tap(settings, "root_explorer_enabled");
        CheckBoxPreference root = (CheckBoxPreference) settings.getPreferenceRoot().findPreference("root_explorer_enabled");
        assertFalse(root.isChecked());
        assertFalse(AppSettings.getInstance().isRootEnabled());
    }
}
