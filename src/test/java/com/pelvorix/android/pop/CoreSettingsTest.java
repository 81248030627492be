/*
 * Robolectric tests that open each settings page by tapping its entry in the settings activity's
 * list, then check that a preference change reaches the singleton or system state behind it. The
 * states checked are the multi-thread copy flag, a component's enabled state, the new-file notice
 * choices, the ongoing storage notification and the stored app choice. start resets the permission
 * state, the clipboard panel and the copy flag before every test, so each test begins from the
 * same defaults. Taps are delivered by position, so the helpers find a page by its title and a
 * preference by its index in the page's root adapter. One test checks how MultiThreadCopy.split
 * divides a byte range.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.BrowserDownloaderActivity;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.multicopy.MultiThreadCopy;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.preference.fragments.DownloadPreferenceFragment;
import com.pelvorix.android.ui.preference.fragments.FileNotifyPreferenceFragment;
import app.analysis.NewFileNotifyManager;
import app.analysis.ResidentToolbarPrefs;
import app.analysis.SdcardNotificationManager;
import org.robolectric.shadows.ShadowDialog;
import com.pelvorix.fs.FileSystemManager;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import com.pelvorix.android.view.ClipboardPanel;

/** The download settings page, and the multi-threaded copy it turns on. */
@RunWith(RobolectricTestRunner.class)
public class CoreSettingsTest {
    /**
     * External storage directory, read again in start before each test.
     */
    private File root;

    @Before
    public void start() {
        PermissionState.getInstance().setState(-1);
        // Release and clear the clipboard panel, so a copy left by an earlier test cannot be
        // pasted by the next one.
        ClipboardPanel.release();
        ClipboardPanel.clearAll();
        root = Environment.getExternalStorageDirectory();
        // The flag is cleared to null; the first test then relies on the checkbox reading as
        // checked without any stored value.
        FileSystemManager.getInstance().setMultiThreadCopyEnabled(null);
    }

    /** The settings screen, with its download page opened by a tap on its entry. */
    private PreferenceFragment openDownloadSettings() {
        PreferenceFragment shown = openSettingsPage(R.string.preference_download_settings);
        // Fails at once if the tap opened some other page, instead of failing later on a missing
        // preference.
        assertTrue(shown instanceof DownloadPreferenceFragment);
        return shown;
    }

    /** The settings screen, with the page of the entry titled titleId opened by a tap on it. */
    private PreferenceFragment openSettingsPage(int titleId) {
        // setup() creates, starts and resumes the activity, so the list and its adapter are filled
        // before the scan.
        PopPreferenceActivity settings = Robolectric.buildActivity(PopPreferenceActivity.class).setup().get();
        ListView list = settings.getListView();
        // Stays -1 when no entry has the title; the loop does not break, so the last matching
        // entry wins.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof android.preference.Preference
                    && settings.getString(titleId).equals(((android.preference.Preference) item).getTitle())) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // getChildAt takes an index among visible children, which equals the adapter position only
        // while the freshly built list is unscrolled.
        list.performItemClick(list.getChildAt(position), position, position);
        // The page opens through a fragment transaction that is committed later; running pending
        // transactions now makes findFragmentById return the new page rather than the old one.
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void aLargeFileCopiedInSegmentsIsByteIdentical() throws IOException {
        FileExplorerActivity main = StartPath.startToMain();
        PreferenceFragment download = openDownloadSettings();
        CheckBoxPreference multi = (CheckBoxPreference) download.findPreference("multithread_copy_enabled");
        // On by default; two taps turn it off and on again.
        assertTrue(multi.isChecked());
        // The screen looks up the item at this position in its root adapter and clicks it, so the
        // views can be null; one click toggles the checkbox, and the next assertion sees the
        // manager's flag follow it.
        download.getPreferenceScreen().onItemClick(null, null, indexOf(download, multi), 0);
        assertFalse(FileSystemManager.getInstance().isMultiThreadCopyEnabled());
        download.getPreferenceScreen().onItemClick(null, null, indexOf(download, multi), 0);
        assertTrue(FileSystemManager.getInstance().isMultiThreadCopyEnabled());

        // 12345 bytes past MultiThreadCopy.MIN_SIZE, so the file is over that size and its tail is
        // not a round number.
        byte[] data = new byte[(int) MultiThreadCopy.MIN_SIZE + 12345];
        // A fixed seed gives the same content on every run.
        new Random(7).nextBytes(data);
        new File(root, "big").mkdirs();
        new File(root, "dst").mkdirs();
        Files.write(new File(root, "big/large.bin").toPath(), data);
        TasksFileOpsTest.goTo(main, new File(root, "big"));
        TasksFileOpsTest.select(main, "large.bin");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        TasksFileOpsTest.goTo(main, new File(root, "dst"));
        TasksFileOpsTest.paste(main);
        File copy = new File(root, "dst/large.bin");
        // The segments fill a target made at full length, so the bytes are waited for.
        for (int i = 0; i < 500 && !(copy.length() == data.length
                && java.util.Arrays.equals(data, Files.readAllBytes(copy.toPath()))); i++) {
            // Each round runs queued main-looper work, then sleeps, so the background copy can
            // progress; at most 500 rounds.
            StartPath.idle();
            CoreEntryPointsTest.sleep();
        }
        // Reached after a match or after the rounds run out; on a timeout the arrays' difference
        // is reported here.
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void theBrowserDownloaderBoxTurnsItsComponentOff() {
        StartPath.startToMain();
        PreferenceFragment download = openDownloadSettings();
        CheckBoxPreference box = (CheckBoxPreference) download.findPreference("browser_downloader_disabled");
        // Checking the box disables BrowserDownloaderActivity; the second tap enables it again,
        // and both states are asserted explicitly.
        download.getPreferenceScreen().onItemClick(null, null, indexOf(download, box), 0);
        PackageManager pm = download.getActivity().getPackageManager();
        ComponentName component = new ComponentName(download.getActivity(), BrowserDownloaderActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(component));
        download.getPreferenceScreen().onItemClick(null, null, indexOf(download, box), 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(component));
    }

    @Test
    public void theNewFilePageChoosesItsTypesAndTurnsTheFloatOff() {
        StartPath.startToMain();
        // The float is switched on before the page opens, so its checkbox starts checked, as
        // asserted further down.
        FeatureSettings.getInstance().setNewFileFloatEnabled(true);
        PreferenceFragment page = openSettingsPage(R.string.preference_file_notify_settings);
        assertTrue(page instanceof FileNotifyPreferenceFragment);
        // The types dialog starts with every type on; a tap on the first (pictures) turns it off.
        page.getPreferenceScreen().onItemClick(null, null, indexOf(page, page.findPreference("new_file_format")), 0);
        // Runs the queued work that builds and shows the types dialog.
        StartPath.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's multi-choice list sits somewhere in its decor view, so findList searches
        // the whole tree.
        ListView types = findList(dialog.getWindow().getDecorView());
        assertTrue(types.isItemChecked(0));
        types.performItemClick(types.getChildAt(0), 0, 0);
        dialog.dismiss();
        StartPath.idle();
        String[] values = page.getResources().getStringArray(R.array.preference_new_file_notify_values);
        java.util.Set<String> stored = FeatureSettings.getInstance().getStringSet("new_file_notify_setting");
        assertFalse(stored.contains(values[0]));
        // Exactly one value is gone; every other value of the array is still stored.
        assertEquals(values.length - 1, stored.size());
        // The manager reads the same stored set: after the untick it reports switch 1 off and
        // switch 2 still on.
        assertFalse(NewFileNotifyManager.getInstance().isNewFileSwitchOn(1));
        assertTrue(NewFileNotifyManager.getInstance().isNewFileSwitchOn(2));

        // Turning the notice off turns its choices off with it.
        CheckBoxPreference box = (CheckBoxPreference) page.findPreference("new_file_notify_setting");
        assertTrue(box.isChecked());
        page.getPreferenceScreen().onItemClick(null, null, indexOf(page, box), 0);
        assertFalse(FeatureSettings.getInstance().isNewFileFloatEnabled());
        // The format entry depends on the notice box, so unchecking the box disables it.
        assertFalse(page.findPreference("new_file_format").isEnabled());
    }

    @Test
    public void theStorageNotificationBoxShowsAndCancelsTheOngoingNotification() throws Exception {
        SceneSupport.reset();
        StartPath.startToMain();
        PreferenceFragment page = openSettingsPage(R.string.preference_notification_settings);
        CheckBoxPreference box = (CheckBoxPreference) page.findPreference(ResidentToolbarPrefs.KEY_ENABLED);
        // The ongoing notification starts off.
        assertFalse(box.isChecked());
        NotificationManager nm = (NotificationManager) page.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        page.getPreferenceScreen().onItemClick(null, null, indexOf(page, box), 0);
        // The notification is posted later and uses the layout resource id as its notification id;
        // await polls until it is there.
        FsPages.await(() -> shadowOf(nm).getNotification(R.layout.sdcard_notification_ics) != null);
        assertTrue(SdcardNotificationManager.getInstance().isEnabled());
        page.getPreferenceScreen().onItemClick(null, null, indexOf(page, box), 0);
        // Cancelling takes effect at once, so no waiting is needed here.
        assertNull(shadowOf(nm).getNotification(R.layout.sdcard_notification_ics));
        assertFalse(SdcardNotificationManager.getInstance().isEnabled());
    }

    @Test
    public void theAppsSettingOpensTheAppChoiceAndSavesIt() {
        StartPath.startToMain();
        // Two launcher apps are registered in the shadow package manager, so the app choice has
        // rows to list.
        launchable("com.example.camera", "Camera");
        launchable("com.example.chat", "Chat");
        FeatureSettings.getInstance().setNewFileFloatEnabled(true);
        PreferenceFragment page = openSettingsPage(R.string.preference_file_notify_settings);
        page.getPreferenceScreen().onItemClick(null, null, indexOf(page, page.findPreference("new_apk_format")), 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.pelvorix.android.widget.LogChooseFileTypeDialog);
        // The apps load on a thread of their own; with no choice stored, every app starts checked.
        android.support.v7.widget.RecyclerView list = dialog.findViewById(R.id.log_file_type_recycle_view);
        // Waits until the adapter is set and at least two rows are bound; at most 500 rounds of
        // idle plus sleep.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getChildCount() < 2); i++) {
            StartPath.idle();
            CoreEntryPointsTest.sleep();
        }
        // Row 1 is taken by index; the text assertion pins that it is Chat.
        android.widget.CheckBox chat = (android.widget.CheckBox) list.getChildAt(1);
        assertEquals("Chat", chat.getText().toString());
        assertTrue(chat.isChecked());
        // Unticking Chat leaves only the camera app; OK stores that set and closes the dialog.
        chat.performClick();
        dialog.findViewById(R.id.log_file_type_choose_ok).performClick();
        assertEquals(java.util.Collections.singleton("com.example.camera"),
                FeatureSettings.getInstance().getStringSet("new_file_apk_from_setting"));
        assertFalse(dialog.isShowing());
    }

    /** An installed app with a launcher entry, as the app choice lists them. */
    private static void launchable(String packageName, String label) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN);
        launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(launcher, info);
    }

    /**
     * Depth-first search that returns the first ListView in pre-order, or null when the tree has
     * none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void segmentsCoverTheFileWithoutGapsOrOverlap() {
        // Splitting 10 bytes into 3 segments gives inclusive ranges: 0–2 and 3–5 get 3 bytes each
        // and the last, 6–9, takes the 4 remaining bytes, so together they cover 0–9 once.
        List<MultiThreadCopy.SegmentInfo> parts = MultiThreadCopy.split(10, 3);
        assertEquals(3, parts.size());
        assertEquals(0, parts.get(0).start);
        assertEquals(2, parts.get(0).end);
        assertEquals(3, parts.get(1).start);
        assertEquals(5, parts.get(1).end);
        assertEquals(6, parts.get(2).start);
        assertEquals(9, parts.get(2).end);
    }

    /**
     * Matches by identity, not by key; the AssertionError names the key when the preference is not
     * among the items the screen lists.
     */
    private static int indexOf(PreferenceFragment fragment, android.preference.Preference preference) {
        for (int i = 0; i < fragment.getPreferenceScreen().getRootAdapter().getCount(); i++) {
            if (fragment.getPreferenceScreen().getRootAdapter().getItem(i) == preference) {
                return i;
            }
        }
        throw new AssertionError(preference.getKey() + " is not shown");
    }
}
