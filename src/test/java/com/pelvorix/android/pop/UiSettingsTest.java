/*
 * Drives the settings screen inside Robolectric, reached through the main window's menu, and
 * checks what each tapped entry changes. Each test opens settings with openSettings, finds an
 * entry by key with tap, then works the latest dialog through helpers from TasksFileOpsTest and
 * StartPath. State lives in singletons (AppSettings, AppPreferences, PermissionState), in files
 * under the app's files dir, and in a MockWebServer kept in updateServer. The before and after
 * methods reset the shared window paths so that the tests do not leak state into each other. The
 * after method also shuts down a server if one was started.
 */
package com.pelvorix.android.pop;

import static com.pelvorix.android.pop.TasksFileOpsTest.click;
import static com.pelvorix.android.pop.TasksFileOpsTest.menu;
import static com.pelvorix.android.pop.TasksFileOpsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.android.billingclient.api.f;
import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.IntentHelper;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.guesture.GestureManager;
import com.pelvorix.android.ui.theme.ThemeInfo;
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

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import app.analysis.PremiumManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The settings screen as reached from the main window's menu, and the dialogs of its entries. */
@RunWith(RobolectricTestRunner.class)
public class UiSettingsTest {
    /**
     * Set only by the tests that serve update or theme files; null otherwise, which the after
     * method checks before shutdown.
     */
    private MockWebServer updateServer;

    @Before
    public void start() {
        // Resets the singletons the tests change: permission state, saved startup windows and the
        // root flag.
        PermissionState.getInstance().setState(-1);
        AppSettings.getInstance().setWindowPaths(new ArrayList<String>());
        AppSettings.getInstance().setRootEnabled(false);
    }

    @After
    public void stop() throws Exception {
        // Clears the startup windows again, since the window-list test stores one that a later
        // test's main window would otherwise open.
        AppSettings.getInstance().setWindowPaths(new ArrayList<String>());
        if (updateServer != null) {
            updateServer.shutdown();
        }
    }

    /**
     * Picks the settings item from the main window's menu, then takes the activity that this
     * started from StartPath.next.
     */
    private static PopPreferenceActivity openSettings(FileExplorerActivity main) {
        menu(main, R.id.menu_settings);
        return (PopPreferenceActivity) StartPath.next(main);
    }

    /** Taps the entry with that key in the settings list. */
    private static void tap(PopPreferenceActivity settings, String key) {
        // Scans the list adapter's items and compares the keys of those that are Preference
        // entries; only items of this top-level list are searched.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Sends the click through the preference screen with the position reused as id,
                // then idles so that the dialog or change it causes exists before return.
                settings.getPreferenceScreen().onItemClick(list, null, i, i);
                StartPath.idle();
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    @Test
    public void updateCheckFetchesTheServerSetAndOpensTheMarket() throws Exception {
        // Serves one JSON reply; its version is set high so that the dialog reports an update
        // found, and its market link is what the upgrade button must open.
        updateServer = new MockWebServer();
        updateServer.enqueue(new MockResponse().setBody("{\"version\":\"999999\",\"market\":"
                + "\"market://details?id=org.example.files\",\"urls\":[{\"url\":\"http://127.0.0.1/app.apk\"}]}"));
        updateServer.start();
        // Points the update check at the mock server, so the request path can be checked
        // afterwards.
        AppSettings.getInstance().putString("update_server_url", updateServer.url("/version.json").toString());
        // Installs a package named as the Play Store, with enabled set, into the shadow package
        // manager before the check runs.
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
        // Waits for the text of the info view to become the update-found string, since the check
        // runs off the main thread.
        waitFor(() -> found.contentEquals(info.getText()));
        assertEquals("/version.json", updateServer.takeRequest().getPath());
        click(dialog, settings.getString(R.string.recommend_button_upgrade));
        // The upgrade button's started intent carries the market link from the served JSON as its
        // data.
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=org.example.files", market.getDataString());
    }

    /** A gesture of one straight stroke from (x, 0) to (x + 100, 100). */
    private static Gesture stroke(float x) {
        // Eleven points, i from 0 to 10, step 10 in both x and y with the time i; for x = 300 the
        // bounding box starts at left 300.
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            points.add(new GesturePoint(x + i * 10, i * 10, i));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    @Test
    public void aGestureDeletedOrRedrawnInItsListIsSavedSo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gestures");
        GestureLibrary saved = GestureLibraries.fromFile(file);
        // Two entries are saved: a folder gesture whose name carries the path after "open_folder",
        // and "refresh".
        saved.addGesture("open_folder/sdcard/DCIM", stroke(0));
        saved.addGesture("refresh", stroke(0));
        assertTrue(saved.save());
        // Clears GestureManager's static library field, so the manager holds no library loaded
        // before this file was written.
        Field library = GestureManager.class.getDeclaredField("library");
        library.setAccessible(true);
        library.set(null, null);

        PopPreferenceActivity settings = openSettings(StartPath.startToMain());
        tap(settings, "preference_gesture_manage");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = TasksFileOpsTest.find(dialog.getWindow().getDecorView(), ListView.class, l -> true);
        StartPath.idle();
        // Row 0 shows only the path part of "open_folder/sdcard/DCIM".
        assertEquals("/sdcard/DCIM", TasksFileOpsTest.findText(list.getChildAt(0)).getText().toString());
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        StartPath.idle();
        // After delete, one row is left; reloading the file from disk shows that only "refresh"
        // was saved.
        assertEquals(1, list.getAdapter().getCount());
        saved = GestureLibraries.fromFile(file);
        saved.load();
        assertEquals(Collections.singleton("refresh"), saved.getGestureEntries());

        // Redrawn: what the user drew replaces the gesture.
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        StartPath.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog of the remaining refresh gesture is titled with the third gesture action
        // name.
        assertEquals(settings.getResources().getStringArray(R.array.gesture_action_names)[2], ((BaseDialog) edit).getTitle());
        TasksFileOpsTest.find(edit.getWindow().getDecorView(), GestureOverlayView.class, v -> true).setGesture(stroke(300));
        click(edit, settings.getString(R.string.confirm_ok));
        saved = GestureLibraries.fromFile(file);
        saved.load();
        // A left edge of 300 rather than 0 shows that stroke(300) replaced the old gesture in the
        // saved file.
        assertEquals(300f, saved.getGestures("refresh").get(0).getBoundingBox().left, 0.01f);
    }

    @Test
    public void aSubscriberDownloadsAThemeFromTheThemeServerAndAppliesItOnceInstalled() throws Exception {
        PremiumSupport.installPlayStore();
        PremiumSupport.reset();
        // Registers a subscription purchase before the main window starts.
        b.setPurchases("subs", Collections.singletonList(
                new f("GPA.2", "es_premiun_global1m_1211", "{\"orderId\":\"GPA.2\"}", "c2lnbg==")));
        updateServer = new MockWebServer();
        updateServer.enqueue(new MockResponse().setBody("theme package"));
        updateServer.start();
        String address = updateServer.url("/").toString();
        // Drops the trailing slash of the server URL; the app then adds "/" plus the file name, as
        // the path assertion below shows.
        AppPreferences.getInstance().putString(ThemeInfo.KEY_SERVER_URL, address.substring(0, address.length() - 1));
        FileExplorerActivity main = StartPath.startToMain();
        // Waits until PremiumManager reports premium, so settings opens after that status is set.
        PremiumSupport.waitFor(() -> PremiumManager.getInstance().isPremium());

        PopPreferenceActivity settings = openSettings(main);
        tap(settings, "preference_theme");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = TasksFileOpsTest.find(dialog.getWindow().getDecorView(), ListView.class, l -> true);
        StartPath.idle();
        // Row 1 is the theme under test; before download, its button reads download.
        Button button = list.getChildAt(1).findViewById(R.id.btn_download);
        assertEquals(settings.getString(R.string.action_download), button.getText().toString());
        button.performClick();
        String install = settings.getString(R.string.button_install);
        // Waits until the same button reads install, which marks the download as done.
        waitFor(() -> install.contentEquals(((Button) list.getChildAt(1).findViewById(R.id.btn_download)).getText()));
        int version = AppPaths.getVersionCode();
        // The file asked for is the theme package name, then the app's version code, then ".apk".
        assertEquals("/com.pelvorix.android.pop.dark" + version + ".apk", updateServer.takeRequest().getPath());

        // The second click, now install, starts an activity whose intent has the APK MIME type.
        list.getChildAt(1).findViewById(R.id.btn_download).performClick();
        Intent installer = shadowOf(settings).getNextStartedActivity();
        assertEquals(IntentHelper.APK_MIME, installer.getType());
        // Installs a package with the theme's name and the same version code, then refreshes the
        // adapter so that row 1 is rebuilt as installed.
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.pelvorix.android.pop.dark";
        theme.versionCode = version;
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = theme.packageName;
        shadowOf(settings.getPackageManager()).installPackage(theme);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        StartPath.idle();
        list.getChildAt(1).findViewById(R.id.theme_item_custom_layout).performClick();
        StartPath.idle();
        // Clicking the installed row checks its box and stores the package name under
        // theme_package.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_checkbox)).isChecked());
        assertEquals("com.pelvorix.android.pop.dark", AppPreferences.getInstance().getString("theme_package", null));
    }

    @Test
    public void addedDocumentExtensionIsTakenAsADocument() {
        PopPreferenceActivity settings = openSettings(StartPath.startToMain());
        tap(settings, "preference_document_format");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty extension is refused, and the dialog stays open for the user to correct it.
        click(dialog, settings.getString(R.string.confirm_ok));
        // Still showing after OK is pressed, so the empty input was refused.
        assertTrue(dialog.isShowing());
        TasksFileOpsTest.findEdit(dialog.getWindow().getDecorView()).setText("xyz");
        click(dialog, settings.getString(R.string.confirm_ok));
        // After "xyz" is added, a file with that extension is typed as a document.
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
        // The expected path ends with "/", as the window paths are stored that way.
        String download = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        assertEquals(java.util.Collections.singletonList(download), AppSettings.getInstance().getWindowPaths());

        // A newly built main activity stands in for the next start and reads the saved window
        // paths.
        FileExplorerActivity main = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        assertEquals(2, main.getWindowListManager().getCount());
        // java.io.File drops the trailing slash, so the current path is compared without it.
        assertEquals(new java.io.File(download).getPath(), main.getCurrentPath());
    }

    @Test
    public void rootExplorerWithoutSuStaysOff() {
        PopPreferenceActivity settings = openSettings(StartPath.startToMain());
        tap(settings, "root_explorer_enabled");
        // Read after the tap: both the checkbox and the stored setting stay off.
        CheckBoxPreference root = (CheckBoxPreference) settings.getPreferenceRoot().findPreference("root_explorer_enabled");
        assertFalse(root.isChecked());
        assertFalse(AppSettings.getInstance().isRootEnabled());
    }
}
