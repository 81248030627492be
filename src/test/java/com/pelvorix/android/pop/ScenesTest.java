package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
