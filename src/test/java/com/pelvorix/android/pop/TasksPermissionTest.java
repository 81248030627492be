/*
 * Drives runtime permission requests through PermissionRequest and checks which callback answers
 * arrive, and in what order, for a normal permission, the overlay permission and the
 * write-settings permission. Each request opens a PermissionProxyActivity, and answerRationale
 * taps that activity's rationale dialog. The proxy then either asks the system, which the test
 * answers with onRequestPermissionsResult, or opens a settings screen, which returnFromSettings
 * closes. The callback appends one word per answer to answers, so each test checks the whole
 * sequence as one string. The shadow grant, overlay flag or app-op mode is set before the return
 * from settings, because the answer given on that return follows it.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionGrantCallback;
import com.zenberix.runtime.PermissionProxyActivity;
import com.zenberix.runtime.PermissionRequest;
import com.zenberix.runtime.PermissionState;
import com.zenberix.runtime.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Runtime permission requests as the app's callers make them: a rationale, then the system's
 * prompt or settings screen, and the answer reaches the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksPermissionTest {
    private FileExplorerActivity main;
    /**
     * Collects one word per callback answer, each with a trailing space, across all requests in a
     * test; for example a denial followed by a grant reads "denied granted ".
     */
    private final StringBuilder answers = new StringBuilder();
    private final PermissionGrantCallback callback = new PermissionGrantCallback() {
        @Override
        public void onGranted() {
            answers.append("granted ");
        }

        @Override
        public void onDenied() {
            answers.append("denied ");
        }

        // onRationale records the word "settings ", which the overlay test expects ahead of its
        // grant.
        @Override
        public void onRationale() {
            answers.append("settings ");
        }
    };

    @Before
    public void startApp() {
        // Set before every test, together with the overlay flag below, so each test starts from
        // the same permission state and overlay setting.
        PermissionState.getInstance().setState(-1);
        ShadowSettings.setCanDrawOverlays(false);
        main = StartPath.startToMain();
    }

    /** The proxy screen the request started, with its rationale dialog; taps grant or cancel. */
    private PermissionProxyActivity answerRationale(boolean grant) {
        // The request started the proxy as the main window's next activity, and its rationale is
        // the latest dialog shown.
        PermissionProxyActivity proxy = (PermissionProxyActivity) StartPath.next(main);
        Dialog rationale = ShadowDialog.getLatestDialog();
        rationale.getWindow().getDecorView()
                .findViewById(grant ? ResourceIds.ViewIds.txt_grant : ResourceIds.ViewIds.txt_cancel).performClick();
        // Runs the work the tap posted, so the proxy has asked the system or started settings
        // before the caller looks.
        StartPath.idle();
        return proxy;
    }

    /** The user comes back from the settings screen that the proxy opened. */
    private static String returnFromSettings(Activity proxy) {
        // Takes the settings intent the proxy started for a result and answers it with
        // RESULT_CANCELED and no data; the tests still get "granted" after a grant, so the answer
        // follows the permission's state at this moment, not the result code.
        ShadowActivity.IntentForResult settings = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        return settings.intent.getAction();
    }

    @Test
    public void normalPermissionGrantedInSettingsOrRefused() {
        // The first time, the system asks; refused for good, the next request goes to settings.
        PermissionRequest.Companion.with(main)
                .permission(Manifest.permission.GET_ACCOUNTS, R.string.tip_get_accounts_permission).request(callback);
        PermissionProxyActivity proxy = answerRationale(true);
        assertEquals(Manifest.permission.GET_ACCOUNTS,
                shadowOf(proxy).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED, so this refuses the system prompt and the
        // callback records "denied ".
        proxy.onRequestPermissionsResult(1, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{-1});
        PermissionRequest.Companion.with(main)
                .permission(Manifest.permission.GET_ACCOUNTS, R.string.tip_get_accounts_permission).request(callback);
        // The second request for the refused permission shows the rationale again, but this time
        // the proxy opens the app details settings screen instead of the system prompt.
        proxy = answerRationale(true);
        // Granted before the return from settings, so the proxy finds the permission held and
        // reports "granted ".
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, returnFromSettings(proxy));
        assertEquals("denied granted ", answers.toString());
        assertTrue(proxy.isFinishing());

        PermissionRequest.Companion.with(main)
                .permission(Manifest.permission.READ_CONTACTS, R.string.tip_get_accounts_permission).request(callback);
        // Cancelling the rationale ends the request with a denial, without a system prompt or a
        // settings screen.
        answerRationale(false);
        assertEquals("denied granted denied ", answers.toString());
    }

    @Test
    public void normalPermissionAskedAgainGoesToTheSystemPrompt() {
        // With the rationale flag set, the proxy asks the system, and the refusal below gives a
        // single "denied ".
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        PermissionRequest.Companion.with(main)
                .permission(Manifest.permission.READ_CONTACTS, R.string.tip_get_accounts_permission).request(callback);
        PermissionProxyActivity proxy = answerRationale(true);
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(proxy).getLastRequestedPermission().requestedPermissions[0]);
        proxy.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        assertEquals("denied ", answers.toString());
    }

    @Test
    public void overlayPermissionFromItsSettingsScreen() {
        PermissionRequest.Companion.with(main).permission(Manifest.permission.SYSTEM_ALERT_WINDOW).request(callback);
        PermissionProxyActivity proxy = answerRationale(true);
        // The overlay permission has no system prompt, so the proxy goes straight to its settings
        // screen; turning the flag on before the return makes the answers "settings granted ".
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, returnFromSettings(proxy));
        assertEquals("settings granted ", answers.toString());

        // Already allowed: granted at once.
        PermissionRequest.Companion.with(main).permission(Manifest.permission.SYSTEM_ALERT_WINDOW).request(callback);
        // With overlays already allowed, the proxy still starts but answers granted with no tap
        // needed.
        StartPath.next(main);
        assertEquals("settings granted granted ", answers.toString());
    }

    @Test
    public void writeSettingsRefusedThenAllowed() {
        AppOpsManager appOps = (AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED leaves write-settings not allowed for this uid and package, so the return
        // from its settings screen reports "denied ".
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        PermissionRequest.Companion.with(main).permission(Manifest.permission.WRITE_SETTINGS).request(callback);
        PermissionProxyActivity proxy = answerRationale(true);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, returnFromSettings(proxy));
        assertEquals("denied ", answers.toString());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Once the mode is allowed, the request answers granted at once, with no rationale to tap.
        PermissionRequest.Companion.with(main).permission(Manifest.permission.WRITE_SETTINGS).request(callback);
        StartPath.next(main);
        assertEquals("denied granted ", answers.toString());
    }
}
