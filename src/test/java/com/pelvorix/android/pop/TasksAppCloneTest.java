/*
 * Tests the options of a cloned app, which are read from the application's meta-data. setUp makes
 * the test's options bundle that meta-data, so each test adds its option keys before building the
 * code that reads them. Providers are enabled through the package manager and queried once;
 * PasswordActivity3 is then built and checked for the keep-screen-on and secure flags, the status
 * bar color, a muted music stream and a permission request. The other tests check the lock
 * screen's wrong and right password and that PersistentApp starts its service only when its option
 * is set.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralralor.appclones.classes.CloneSettings;
import com.ralralor.appclones.classes.KeepScreenOnProvider;
import com.ralralor.appclones.classes.MuteOnStartProvider;
import com.ralralor.appclones.classes.PasswordActivity3;
import com.ralralor.appclones.classes.PersistentApp;
import com.ralralor.appclones.classes.PersistentAppService;
import com.ralralor.appclones.classes.RequestAllPermissionsProvider;
import com.ralralor.appclones.classes.SecureWindowsProvider;
import com.ralralor.appclones.classes.StatusNavigationBarColorProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The options of a cloned app: providers the cloner turns on, the lock screen, the persistent service. */
@RunWith(RobolectricTestRunner.class)
public class TasksAppCloneTest {
    private Application app;
    /**
     * Becomes the app's meta-data in setUp; each test puts its option keys here before building
     * the code under test.
     */
    private final Bundle options = new Bundle();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo gives the package info the shadow package manager serves,
        // so setting metaData here changes what the app reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = options;
    }

    /** Turns the provider on, as the cloner does, and queries it. */
    private void enableAndQuery(Class<?> provider) {
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, provider),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // The authority is the package name plus the provider's simple class name.
        Uri uri = Uri.parse("content://" + app.getPackageName() + "." + provider.getSimpleName() + "/x");
        // The providers hold no data: the query reaches the provider and finds nothing.
        assertNull(app.getContentResolver().query(uri, null, null, null, null));
    }

    @Test
    public void providersActOnTheActivitiesOfTheApp() {
        // Secure windows and the status bar color take option values; the keep-screen-on, mute and
        // permission providers need none here.
        options.putBoolean("com.ralralor.appclones.secureWindows", true);
        options.putInt("com.ralralor.appclones.statusBarColor", Color.RED);
        enableAndQuery(KeepScreenOnProvider.class);
        enableAndQuery(SecureWindowsProvider.class);
        enableAndQuery(StatusNavigationBarColorProvider.class);
        enableAndQuery(MuteOnStartProvider.class);
        enableAndQuery(RequestAllPermissionsProvider.class);

        ActivityController<PasswordActivity3> controller = Robolectric.buildActivity(PasswordActivity3.class).setup();
        Activity activity = controller.get();
        // 1100 ms of looper time lets work the providers scheduled after the activity started run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Each flag is tested by its own bit, since other window flags may be set as well.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The app's permissions that are not granted yet are asked for.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void lockScreenChecksThePassword() {
        options.putString("com.ralralor.appclones.password", "1234");
        // The password option must be in place before the activity is built.
        Activity lock = Robolectric.buildActivity(PasswordActivity3.class).setup().get();
        // Both predicates accept any view, so the first EditText and the first Button in the tree
        // are used.
        EditText input = TasksFileOpsTest.find(lock.getWindow().getDecorView(), EditText.class, e -> true);
        Button ok = TasksFileOpsTest.find(lock.getWindow().getDecorView(), Button.class, b -> true);
        input.setText("12");
        ok.performClick();
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        input.setText("1234");
        ok.performClick();
        // The right password finishes the screen with RESULT_OK for its caller.
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void persistentOptionStartsTheService() {
        // Without the option, init starts no service.
        new PersistentApp(new CloneSettings(app)).init(app);
        assertNull(shadowOf(app).getNextStartedService());
        options.putBoolean("com.ralralor.appclones.persistentApp", true);
        // A new PersistentApp with new CloneSettings reads the option just added.
        new PersistentApp(new CloneSettings(app)).init(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PersistentAppService.class.getName(), started.getComponent().getClassName());
    }
}
