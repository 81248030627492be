package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Checkable;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.analysis.RemoteConfigLoader;

/** The scene engine, from the app's start: configs come from a loopback config server. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        SceneSupport.reset();
        server = new ConfigServer();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(RemoteConfigLoader.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(RemoteConfigLoader.KEY_SERVER_URL, server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static final String SKU = "{\"enable\":true,\"name\":\"sku\",\"datas\":{"
            + "\"sku_datas\":[{\"skuid\":\"premium_m\",\"name\":\"1\",\"price\":\"$4.56\"}],"
            + "\"plus_sku_datas\":[{\"skuid\":\"plus_m\",\"name\":\"1\",\"price\":\"$7.89\",\"period\":\"1\"}]}}";

    @Test
    public void newFileGuideTurnsOnTheNotificationOfLaterFiles() throws Exception {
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
        assertTrue(((Checkable) dialog.findViewById(R.id.switchWidget_02)).isChecked());
        dialog.findViewById(R.id.button).performClick();
        StartPath.idle();
        assertTrue(AppSettings2.getInstance().isNewFileNotificationEnabled());
        assertTrue(AppSettings2.getInstance().isNewFileFloatEnabled());

        int before = shadowOf(nm).size();
        MediaStoreFake.scan(SceneSupport.newFile("Download/second.pdf", 3000));
        SceneSupport.waitFor(() -> shadowOf(nm).size() > before);
    }

    private static String app(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void lowBatteryShowsOnePromptWithinItsInterval() {
        server.put("notification_scenes", SceneSupport.sceneConfig("notification_scenes",
                "n_charge_low_battery", 5, "{\"title\":\"Battery low\",\"msg\":\"Close apps\",\"btn\":\"Clean\",\"icon\":\"" + server.url() + "/icon.png\"}"));
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("notification_scenes");
        Application app = main.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).size();

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).putExtra("level", 10).putExtra("scale", 100));
        SceneSupport.waitFor(() -> shadowOf(nm).size() > before);
        assertEquals(before + 1, shadowOf(nm).size());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).putExtra("level", 9).putExtra("scale", 100));
        StartPath.idle();
        assertEquals(before + 1, shadowOf(nm).size());
    }

    @Test
    public void summerThemeUpsellShowsThePriceToAnUnpaidUser() {
        server.put("guide_open_dialog", SceneSupport.sceneConfig("guide_open_dialog",
                "d_unlock_theme_new_user", 3, "{}"));
        server.put("sku", SKU);
        FileExplorerActivity main = StartPath.startToMain();
        SceneSupport.waitForConfig("guide_open_dialog");
        SceneSupport.waitFor(() -> PremiumSkuConfig.getInstance().loadConfig() instanceof PremiumSkuData
                && "$7.89".equals(((PremiumSkuData) PremiumSkuConfig.getInstance().loadConfig()).defaultPlusSku.price));

        Activity dialogHost = SceneSupport.waitUntilStarted(main, SceneDialogActivity.class, Duration.ofMinutes(10));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView pay = dialog.findViewById(R.id.action_pay);
        assertEquals("$7.89", pay.getText().toString());
        assertEquals(app(R.string.scene_unlock_summer_theme_newfile_d_title),
                ((TextView) dialog.findViewById(R.id.unlock_dialog_txt_title)).getText().toString());

        dialog.findViewById(R.id.tv_more_features).performClick();
        assertEquals(NewPremiumActivity.class.getName(),
                shadowOf(dialogHost).getNextStartedActivity().getComponent().getClassName());
    }
}
