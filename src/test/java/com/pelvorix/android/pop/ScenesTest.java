/*
 * End-to-end tests of the scene engine. Each test points RemoteConfigLoader at a fresh
 * ConfigServer and puts the configs it needs there. It starts the app with StartPath.startToMain
 * and waits for the configs to be stored. It then triggers a scene with a MediaStoreFake scan, a
 * broadcast, a keyguard change or a click. Results are read from the shadow NotificationManager,
 * the latest dialog, started intents and view trees built from RemoteViews. Order matters: state
 * that the app reads at start, such as install time, storage stats, prefs or the fake media store,
 * is set before startToMain.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.os.Looper;
import android.webkit.WebView;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.android.billingclient.api.f;
import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.log.AppPsLogManager;
import com.pelvorix.android.pop.app.messagebox.MessageBoxActivity;
import com.pelvorix.android.pop.app.messagebox.MessageBoxJavaScriptInterface;
import com.pelvorix.android.pop.app.messagebox.WebActivity;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenActivity;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.analysis.LockItem;
import app.analysis.LockManager;
import app.analysis.PremiumManager;
import app.analysis.RemoteConfigLoader;
import app.analysis.ResidentToolbarPrefs;
import app.analysis.SdcardNotificationManager;

/** The scene engine, from the app's start: configs come from a loopback config server. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    /**
     * A new server per test, stopped in tearDown, so no config carries over between tests.
     */
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server URL is written, so the engine built by the app's start reads the
        // new URL rather than a singleton from the last test.
        SceneSupport.reset();
        server = new ConfigServer();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is stored before the app's loader first reads
        // it.
        app.getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(RemoteConfigLoader.KEY_SERVER_URL, server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The plus entry's price "$7.89" is the value that waitForSku and the upsell assertions look
     * for.
     */
    private static final String SKU = "{\"enable\":true,\"name\":\"sku\",\"datas\":{"
            + "\"sku_datas\":[{\"skuid\":\"premium_m\",\"name\":\"1\",\"price\":\"$4.56\"}],"
            + "\"plus_sku_datas\":[{\"skuid\":\"plus_m\",\"name\":\"1\",\"price\":\"$7.89\",\"period\":\"1\"}]}}";

    @Test
    public void theAppConfigsNotificationBarSectionTurnsTheStorageNotificationOn() throws Exception {
        server.put("app_config", "{\"notificationbar\":{\"videoOpen\":true}}");
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("app_config");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The storage notification is posted under the layout's resource id, so a non-null lookup
        // means the app_config section turned it on.
        SceneSupport.waitFor(() -> shadowOf(nm).getNotification(R.layout.sdcard_notification_ics) != null);
        assertTrue(SdcardNotificationManager.getInstance().isEnabled());
    }

    @Test
    public void newFileGuideTurnsOnTheNotificationOfLaterFiles() throws Exception {
        // New-user install time plus MediaStoreFake installed before the start, so the scan below
        // reaches the new-file scene.
        SceneSupport.freshInstall();
        MediaStoreFake.install();
        server.put("guide_open_dialog", SceneSupport.sceneConfig("guide_open_dialog",
                "d_filenotify_new_file", 3, "{\"maxFreeSpace\":100,\"minFileSize\":0}"));
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("guide_open_dialog");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        MediaStoreFake.scan(SceneSupport.newFile("Download/first.pdf", 2000));
        Activity host = SceneSupport.waitUntilStarted(main, SceneDialogActivity.class, Duration.ofMillis(50));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.scene_fs_file_notify_title_02),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The dialog's switch comes pre-checked. The button then turns on both the notification
        // and the float, as the next asserts check.
        assertTrue(((Checkable) dialog.findViewById(R.id.switchWidget_02)).isChecked());
        dialog.findViewById(R.id.button).performClick();
        StartPath.idle();
        assertTrue(FeatureSettings.getInstance().isNewFileNotificationEnabled());
        assertTrue(FeatureSettings.getInstance().isNewFileFloatEnabled());

        // The count is taken after the guide, so the second scan must add a notification of its
        // own.
        int before = shadowOf(nm).size();
        MediaStoreFake.scan(SceneSupport.newFile("Download/second.pdf", 3000));
        SceneSupport.waitFor(() -> shadowOf(nm).size() > before);
    }

    @Test
    public void freeSpaceDropShowsByHowMuchAndOpensTheAnalysis() throws Exception {
        String root = Environment.getExternalStorageDirectory().getPath();
        // Baseline before start: 50000 free and available blocks out of 100000.
        ShadowStatFs.registerStats(root, 100000, 50000, 50000);
        server.put("daily_scenes", SceneSupport.sceneConfig("daily_scenes", "d_disk_analysis_new_file", 5,
                "{\"freeSpaceCutDownSize\":100,\"freeSpaceCutDownPercent\":50}"));
        MediaStoreFake.install();
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("daily_scenes");

        // The free blocks fall from 50000 to 10000, a drop of 40000 blocks, which is 80% of the
        // earlier free space. The scan that follows makes the app compare the two readings.
        ShadowStatFs.registerStats(root, 100000, 10000, 10000);
        MediaStoreFake.scan(SceneSupport.newFile("Download/big.zip", 1000));
        SceneSupport.waitUntilStarted(main, SceneDialogActivity.class, Duration.ofMillis(50));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Assumes 4096-byte blocks: 40000 * 4096 = 163840000 bytes, and /1024/1024 truncates
        // 156.25 to 156. That number is substituted for %1$s in the title.
        long dropMb = 40000L * 4096 / 1024 / 1024;
        assertEquals(app(R.string.analysis_scene_dialog_title).replace("%1$s", "" + dropMb),
                ((TextView) dialog.findViewById(R.id.analysis_scene_dialog_txt_title)).getText().toString());

        dialog.findViewById(R.id.analysis_scene_dialog_btn_done).performClick();
        Intent analysis = SceneSupport.nextStarted(main, FileExplorerActivity.class.getName());
        // The analysis window is reached from the dialog's done button, and the openFrom extra
        // marks where it came from.
        assertEquals("a_freespace_d", analysis.getStringExtra("openFrom"));
    }

    @Test
    public void newFilesOfNoAppGiveTheLogNotificationThatOpensTheLog() throws Exception {
        server.put("guide_use_notification", SceneSupport.sceneConfig("guide_use_notification",
                "n_logger_landing_page_new_file_unknown", 5, "{\"maxUnknownFileSizeCount\":1}"));
        MediaStoreFake.install();
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("guide_use_notification");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        MediaStoreFake.scan(SceneSupport.newFile("Download/movie.mkv", 2 * 1024 * 1024));
        SceneSupport.waitFor(() -> shadowOf(nm).getNotification(SCENE_NOTIFICATION) != null);
        // The content intent starts the splash from the application, not from main, so nextStarted
        // looks on the application.
        shadowOf(nm).getNotification(SCENE_NOTIFICATION).contentIntent.send();
        StartPath.idle();

        Intent splash = SceneSupport.nextStarted(main.getApplication(), NewSplashActivity.class.getName());
        Activity shown = Robolectric.buildActivity(NewSplashActivity.class, splash).setup().get();
        // A 500 ms step lets the splash's delayed start of the log window run within the 200
        // rounds.
        FileExplorerActivity log = (FileExplorerActivity) SceneSupport.waitUntilStarted(shown,
                FileExplorerActivity.class, Duration.ofMillis(500));
        assertEquals("log://", log.getCurrentPath());
    }

    @Test
    public void storageNotificationCountsNewFilesAndOpensTheLog() throws Exception {
        // Turned on before start so the storage notification exists when the scan happens. Its
        // RemoteViews are inflated below to read the count and to click inside it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ResidentToolbarPrefs.KEY_ENABLED, true).commit();
        MediaStoreFake.install();
        FileExplorerActivity main = StartPath.startToMain();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        MediaStoreFake.scan(SceneSupport.newFile("Download/notes.txt", 100));
        SceneSupport.waitFor(() -> shadowOf(nm).getNotification(R.layout.sdcard_notification_ics) != null);
        Notification notification = shadowOf(nm).getNotification(R.layout.sdcard_notification_ics);
        View views = notification.contentView.apply(main, new FrameLayout(main));
        // One scanned file gives a count of "1".
        assertEquals("1", ((TextView) views.findViewById(R.id.sdcard_notification_logger_count_tv)).getText().toString());

        views.findViewById(R.id.sdcard_notification_logger_rl).performClick();
        Intent log = SceneSupport.nextStarted(main.getApplication(), FileExplorerActivity.class.getName());
        assertEquals("log://", Robolectric.buildActivity(FileExplorerActivity.class, log).setup().get().getCurrentPath());
    }

    @Test
    public void messageBoxNotificationOpensItsWebPage() throws Exception {
        String page = server.url() + "/news.html";
        // datas.scenes holds a single scene object, not a keyed map as in sceneConfig, with the
        // same banner for new and old users. banner(page) puts the page URL in the scene's url
        // field.
        server.put("message_box", "{\"name\":\"message_box\",\"enable\":true,\"datas\":{\"latestId\":\"m1\","
                + "\"latestTitle\":\"New\",\"cards\":[],\"scenes\":{\"priority\":1,\"newUser\":" + banner(page)
                + ",\"oldUser\":" + banner(page) + "}}}");
        FileExplorerActivity main = StartPath.startToMain();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        SceneSupport.waitFor(() -> {
            // Each poll also advances the clock ten more minutes, on top of waitFor's 50 ms, so a
            // delayed post is reached in a few polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
            return shadowOf(nm).getNotification(1989) != null;
        });

        shadowOf(nm).getNotification(1989).contentIntent.send();
        StartPath.idle();
        Activity window = Robolectric.buildActivity(FileExplorerActivity.class,
                SceneSupport.nextStarted(main.getApplication(), FileExplorerActivity.class.getName())).setup().get();
        // The window opened by the notification then starts the web activity. The assert below
        // checks that the WebView loaded the URL from the config.
        Activity web = StartPath.next(window);
        assertEquals(WebActivity.class, web.getClass());
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void messageBoxNotificationWithoutPageOpensTheCardList() throws Exception {
        // An empty url and one card: the same notification path now leads to the card list instead
        // of a web page.
        server.put("message_box", "{\"name\":\"message_box\",\"enable\":true,\"datas\":{\"latestId\":\"m2\","
                + "\"latestTitle\":\"New\",\"cards\":[{\"seq\":1,\"type\":\"tip\",\"title\":\"Clean your photos\","
                + "\"summary\":\"Free some space\",\"button\":\"Go\"}],\"scenes\":{\"priority\":1,\"newUser\":"
                + banner("") + ",\"oldUser\":" + banner("") + "}}}");
        FileExplorerActivity main = StartPath.startToMain();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        SceneSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
            return shadowOf(nm).getNotification(1989) != null;
        });

        shadowOf(nm).getNotification(1989).contentIntent.send();
        StartPath.idle();
        Activity window = Robolectric.buildActivity(FileExplorerActivity.class,
                SceneSupport.nextStarted(main.getApplication(), FileExplorerActivity.class.getName())).setup().get();
        Activity box = StartPath.next(window);
        assertEquals(MessageBoxActivity.class, box.getClass());
        RecyclerView list = box.findViewById(R.id.message_box_list);
        SceneSupport.waitFor(() -> {
            // The list is measured and laid out on each poll, so cards loaded after the first poll
            // also become child views whose texts can be read.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            return texts(list).contains("Clean your photos");
        });
    }

    @Test
    public void webPageBridgeGivesTheDeviceIdOpensAppsSharesAndUnlocks() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        // The bridge's getMEI must return this ANDROID_ID value.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        install("com.example.notes");
        install("com.twitter.android");
        // Registers a share target with a text/plain SEND filter, so socialShare has an activity
        // to resolve to.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(PLUS);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(PLUS, shareFilter());
        // The show_web_view action and url extra make the main window open the web activity. Its
        // WebView exposes the bridge under the name "messagebox".
        Intent open = new Intent(main, FileExplorerActivity.class).putExtra("action", "show_web_view")
                .putExtra("url", server.url() + "/survey.html");
        Activity web = StartPath.next(Robolectric.buildActivity(FileExplorerActivity.class, open).setup().get());
        MessageBoxJavaScriptInterface bridge = (MessageBoxJavaScriptInterface)
                shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("messagebox");

        assertEquals("a1b2c3", bridge.getMEI());
        bridge.goToFunction("com.example.notes", "com.example.notes.Main");
        // goToFunction starts the named component from the application context, so the lookup goes
        // through the application.
        SceneSupport.nextStarted(main.getApplication(), "com.example.notes.Main");

        bridge.socialShare("Look at this", false);
        Intent send = SceneSupport.nextStarted(web, PLUS.getClassName());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // startsWith allows text that the app appends after the shared message.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look at this"));

        bridge.showUnlockRealTimeDialog();
        SceneSupport.nextStarted(web, SceneDialogActivity.class.getName());
    }

    @Test
    public void homeGuideShowsOnceFromTheDayAfterTheInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Installed two days ago, so the home guide's next-day condition holds at this start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - Duration.ofDays(2).toMillis();
        FileExplorerActivity main = StartPath.startToMain();
        StartPath.idle();
        PopupWindow guide = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        guide.getContentView().performClick();
        assertFalse(guide.isShowing());

        // A second main window is started. assertSame shows that no new popup was made, so the
        // guide shows only once.
        Robolectric.buildActivity(FileExplorerActivity.class).setup();
        StartPath.idle();
        assertSame(guide, shadowOf(main.getApplication()).getLatestPopupWindow());
    }

    /** The id the scene notifications share. */
    private static final int SCENE_NOTIFICATION = 1988;

    private static final ComponentName PLUS = new ComponentName("com.google.android.apps.plus", "com.google.android.apps.plus.Share");

    /**
     * Matches ACTION_SEND with text/plain data, the kind of intent socialShare sends.
     */
    private static IntentFilter shareFilter() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        return filter;
    }

    /**
     * Only the package name and an enabled ApplicationInfo are set. That is enough for the shadow
     * package manager to list the package as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * showTimes -1 means no limit on how often it shows, as in sceneConfig. The icon is fetched
     * from the same loopback server.
     */
    private String banner(String url) {
        return "{\"mode\":1,\"style\":\"01\",\"showTimes\":-1,\"title\":\"News\",\"msg\":\"Read\",\"btn\":\"Open\","
                + "\"img\":\"" + server.url() + "/icon.png\",\"bigImg\":\"\",\"url\":\"" + url + "\",\"id\":\"s1\"}";
    }

    @Test
    public void paidUserGetsNoUpsellAndEveryLockOpen() throws Exception {
        PremiumSupport.installPlayStore();
        // The premium state is read again with the Play Store present.
        PremiumSupport.reset();
        // Adds a subscription purchase to the billing fake before the app starts, so the premium
        // check finds it.
        b.setPurchases("subs", Collections.singletonList(
                new f("GPA.2", "es_premiun_global1m_1211", "{\"orderId\":\"GPA.2\"}", "c2lnbg==")));
        server.put("guide_open_dialog", SceneSupport.sceneConfig("guide_open_dialog",
                "d_unlock_theme_new_user", 3, "{}"));
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("guide_open_dialog");
        // Waits for the premium state before letting time pass, so any upsell the scene would show
        // is already decided.
        SceneSupport.waitFor(() -> PremiumManager.getInstance().isPremium());

        // 30 minutes of looper time, giving any upsell dialog time to be started.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        }
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertNotEquals(SceneDialogActivity.class.getName(), String.valueOf(next.getComponent()));
        }
        // The non-empty check keeps the loop below from passing with no locks at all.
        assertFalse(LockManager.getInstance().getItems().isEmpty());
        for (LockItem lock : LockManager.getInstance().getItems()) {
            assertFalse(lock.getName(), lock.isLocked());
        }
    }

    @Test
    public void photoEditorListOfTheConfigJoinsTheAppLog() {
        server.put("guide_use_notification", SceneSupport.sceneConfig("guide_use_notification",
                "n_log_app_ps_new_file", 5, "{\"settingEnable\":1}")
                .replace("\"priority\":5,", "\"priority\":5,\"apps\":[\"com.example.editor\"],"));
        StartPath.startToMain();
        SceneSupport.waitForConfig("guide_use_notification");
        assertTrue(AppPsLogManager.getInstance().isPackageIncluded("com.example.editor"));
        // This package is not in the config, so the true result must come from the app's own list
        // joined with the configured one.
        assertTrue(AppPsLogManager.getInstance().isPackageIncluded("com.picsart.studio"));
    }

    @Test
    public void logListsNewFilesInTimeGroups() throws Exception {
        MediaStoreFake.install();
        FileExplorerActivity main = StartPath.startToMain();
        File photo = SceneSupport.newFile("DCIM/Camera/photo.jpg", 5000);
        File older = SceneSupport.newFile("Download/report.pdf", 7000);
        // Two days older than the photo, so the two files fall into different time groups. The
        // newer photo must be listed first.
        older.setLastModified(System.currentTimeMillis() - Duration.ofDays(2).toMillis());
        MediaStoreFake.scan(photo);
        MediaStoreFake.scan(older);

        main.openPath("log://");
        RecyclerView list = main.findViewById(R.id.log_lst);
        SceneSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The list is measured and laid out by hand so its rows are bound to views and their texts
        // can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.indexOf("photo.jpg") < shown.indexOf("report.pdf"));
        assertTrue(shown.contains(main.getString(R.string.log_time_title_monment)));

        // The first CompoundButton in the list is a row's checkbox. Clicking it should switch the
        // main window into selection mode.
        View check = SceneSupport.find(list, CompoundButton.class);
        check.performClick();
        assertTrue(main.isSelectionMode());
    }

    /**
     * Depth-first collection of every TextView's text. Buttons are TextViews, so their labels are
     * included. Views that are neither a TextView nor a group add nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static String app(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts to the main window once the low-battery prompt's config is fetched. */
    private FileExplorerActivity startWithLowBatteryPrompt() {
        // The icon URL points at the loopback server so the notification's image can be fetched.
        server.put("notification_scenes", SceneSupport.sceneConfig("notification_scenes",
                "n_charge_low_battery", 5, "{\"title\":\"Battery low\",\"msg\":\"Close apps\",\"btn\":\"Clean\",\"icon\":\"" + server.url() + "/icon.png\"}"));
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("notification_scenes");
        return main;
    }

    @Test
    public void lowBatteryShowsOnePromptWithinItsInterval() {
        Application app = startWithLowBatteryPrompt().getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).size();

        // A level of 10 out of 100 sent as a battery-low broadcast. The assertEquals below checks
        // that exactly one notification was added.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).putExtra("level", 10).putExtra("scale", 100));
        SceneSupport.waitFor(() -> shadowOf(nm).size() > before);
        assertEquals(before + 1, shadowOf(nm).size());

        // The second broadcast comes within the 24-hour timeInterval that sceneConfig sets, so the
        // count must stay at before + 1.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).putExtra("level", 9).putExtra("scale", 100));
        StartPath.idle();
        assertEquals(before + 1, shadowOf(nm).size());
    }

    @Test
    public void storedConfigServesWhenTheServerHasNone() {
        // Presets the "data_" key that waitForConfig polls for. The server has no
        // notification_scenes entry, so the stored copy must serve the power-connected scene.
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("data_notification_scenes", SceneSupport.sceneConfig("notification_scenes",
                        "n_charge_power_change", 5, "{\"title\":\"Charging\",\"msg\":\"Tidy up\",\"btn\":\"Go\","
                                + "\"icon\":\"" + server.url() + "/icon.png\"}")).commit();
        FileExplorerActivity main = StartPath.startToMain();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        main.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        SceneSupport.waitFor(() -> shadowOf(nm).getNotification(SCENE_NOTIFICATION) != null);
    }

    /** Waits until the SKU config of the server is loaded. */
    private static void waitForSku() {
        // The plus price must equal the server's "$7.89", so data loaded from any other source
        // does not pass.
        SceneSupport.waitFor(() -> PremiumSkuConfig.getInstance().loadConfig() instanceof PremiumSkuData
                && "$7.89".equals(((PremiumSkuData) PremiumSkuConfig.getInstance().loadConfig()).defaultPlusSku.price));
    }

    @Test
    public void summerThemeUpsellShowsThePriceToAnUnpaidUser() {
        server.put("guide_open_dialog", SceneSupport.sceneConfig("guide_open_dialog",
                "d_unlock_theme_new_user", 3, "{}"));
        server.put("sku", SKU);
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("guide_open_dialog");
        waitForSku();

        // A ten-minute step, because this dialog is only started after looper time passes, not
        // after a scan or broadcast.
        Activity dialogHost = SceneSupport.waitUntilStarted(main, SceneDialogActivity.class, Duration.ofMinutes(10));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView pay = dialog.findViewById(R.id.action_pay);
        // The pay button shows the plus SKU price from the server config.
        assertEquals("$7.89", pay.getText().toString());
        assertEquals(app(R.string.scene_unlock_summer_theme_newfile_d_title),
                ((TextView) dialog.findViewById(R.id.unlock_dialog_txt_title)).getText().toString());

        dialog.findViewById(R.id.tv_more_features).performClick();
        SceneSupport.nextStarted(dialogHost, NewPremiumActivity.class.getName());
    }

    @Test
    public void promptBlockedByTheLockScreenShowsAtTheUnlock() {
        Application app = startWithLowBatteryPrompt().getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        int before = shadowOf(nm).size();

        // While the keyguard is locked, the battery-low prompt must not post. After the unlock,
        // USER_PRESENT must post it.
        shadowOf(keyguard).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).putExtra("level", 10).putExtra("scale", 100));
        StartPath.idle();
        assertEquals(before, shadowOf(nm).size());

        shadowOf(keyguard).setKeyguardLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        SceneSupport.waitFor(() -> shadowOf(nm).size() > before);
    }

    @Test
    public void fullScreenGuideAtTheUnlockTurnsOnTheNewFileFloat() throws Exception {
        // New-user install time, so the fs_filenotify scene applies to this install.
        SceneSupport.freshInstall();
        server.put("fs_scenes", SceneSupport.sceneConfig("fs_scenes", "fs_filenotify_new_file", 3, "{}"));
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("fs_scenes");

        main.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Activity screen = SceneSupport.waitUntilStarted(main, SceneFullScreenActivity.class, Duration.ofMillis(50));
        assertEquals(app(R.string.scene_fs_file_notify_title_02),
                ((TextView) screen.findViewById(R.id.scene_fs_txt_title)).getText().toString());
        screen.findViewById(R.id.scene_fs_btn_done).performClick();
        StartPath.idle();
        assertTrue(FeatureSettings.getInstance().isNewFileFloatEnabled());
        // The done button both enables the float and opens the main window from the full-screen
        // activity.
        SceneSupport.nextStarted(screen, FileExplorerActivity.class.getName());
    }

    @Test
    public void newFileInAnAppFolderOffersItsUnlockWithThePrice() throws Exception {
        server.put("notification_scenes", SceneSupport.sceneConfig("notification_scenes", "n_unlock_new_file", 5,
                "{\"isFilterDoc\":1,\"isFilterAndroidData\":1}").replace("\"priority\":5,", "\"priority\":5,\"lock_id\":\"lock_nomedia\","));
        server.put("sku", SKU);
        install("com.example.notes");
        MediaStoreFake.install();
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("notification_scenes");
        waitForSku();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // The file sits under the Android/data folder of a package that install() registered
        // above.
        MediaStoreFake.scan(SceneSupport.newFile("Android/data/com.example.notes/files/list.pdf", 2000));
        SceneSupport.waitFor(() -> shadowOf(nm).getNotification(SCENE_NOTIFICATION) != null);
        Notification notification = shadowOf(nm).getNotification(SCENE_NOTIFICATION);
        View views = notification.contentView.apply(main, new FrameLayout(main));
        assertEquals(app(R.string.scene_unlock_nomedia_newfile_n_title),
                ((TextView) views.findViewById(R.id.scene_notifi_txt_title)).getText().toString());

        notification.contentIntent.send();
        StartPath.idle();
        // The notification's content intent leads to the unlock dialog, which must show the plus
        // price.
        SceneSupport.waitUntilStarted(main, SceneDialogActivity.class, Duration.ofMillis(50));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("$7.89", ((TextView) dialog.findViewById(R.id.action_pay)).getText().toString());
    }

    @Test
    public void notificationSettingsPageTurnsOnTheNewFileNotification() throws Exception {
        MediaStoreFake.install();
        FileExplorerActivity main = StartPath.startToMain();
        PreferenceFragment page = openNotificationSettings(main);
        CheckBoxPreference box = (CheckBoxPreference) page.findPreference("new_file_notificationbar_setting");
        // The new-file notification starts off, and its format entry is disabled until the switch
        // is on.
        assertFalse(box.isChecked());
        assertFalse(page.findPreference("new_file_notificationbar_format").isEnabled());

        tapEntry(page.getPreferenceScreen(), "new_file_notificationbar_setting");
        assertTrue(page.findPreference("new_file_notificationbar_format").isEnabled());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        MediaStoreFake.scan(SceneSupport.newFile("Download/report.pdf", 3000));
        // The notification is looked up by the id FeatureSettings stored for the last one, passing
        // -1 as its default.
        SceneSupport.waitFor(() -> shadowOf(nm).getNotification(FeatureSettings.getInstance().getLastNotificationId(-1)) != null);
    }

    @Test
    public void notificationTypesOfferTheirDefaultOnceThenTheStoredChoice() {
        PreferenceFragment page = openNotificationSettings(StartPath.startToMain());
        tapEntry(page.getPreferenceScreen(), "new_file_notificationbar_setting");
        ListView types = openTypes(page);
        // The size rule is the last row of the types list.
        int sizeRule = types.getCount() - 1;
        // Default state: rows 0 and 3 and the size rule are checked, and row 1 is not.
        assertTrue(types.isItemChecked(0) && types.isItemChecked(3) && types.isItemChecked(sizeRule));
        assertFalse(types.isItemChecked(1));
        // Unchecks the size rule. Dismissing the dialog then stores the remaining choice as
        // {"img", "apk"}.
        types.performItemClick(types.getChildAt(sizeRule), sizeRule, sizeRule);
        ShadowDialog.getLatestDialog().dismiss();
        StartPath.idle();
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("img", "apk")),
                FeatureSettings.getInstance().getStringSet("new_file_notificationbar_setting"));

        // Reopened after storing: row 0 stays checked and the size rule stays off, so the stored
        // set replaces the defaults.
        types = openTypes(page);
        assertTrue(types.isItemChecked(0));
        assertFalse(types.isItemChecked(sizeRule));
    }

    /** The main window's menu, Settings, then its notification page. */
    private static PreferenceFragment openNotificationSettings(FileExplorerActivity main) {
        TasksFileOpsTest.menu(main, R.id.menu_settings);
        PopPreferenceActivity settings = (PopPreferenceActivity) StartPath.next(main);
        tapEntry(settings.getPreferenceScreen(), "notification_preference");
        // Without executePendingTransactions the fragment would not yet be attached, and
        // findFragmentById would find nothing.
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The list of the notification page's type dialog, opened by a tap on its entry. */
    private static ListView openTypes(PreferenceFragment page) {
        tapEntry(page.getPreferenceScreen(), "new_file_notificationbar_format");
        return SceneSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /** Taps the entry with that key in the list of a settings screen. */
    private static void tapEntry(PreferenceScreen screen, String key) {
        // The root adapter lists every entry of the screen, categories included, so only items
        // that are Preferences are matched by key.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            Object item = screen.getRootAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The position is passed as both position and id, and the views are null. Idling
                // afterwards lets the click's dialogs or page changes run.
                screen.onItemClick(null, null, i, i);
                StartPath.idle();
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }
}
