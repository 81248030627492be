/*
 * Robolectric tests of the uninstall monitor. A PACKAGE_REMOVED broadcast makes the app start
 * UninstallMonitorActivity. When the package left folders under Android/data or Android/media, the
 * monitor shows a dialog that deletes the ticked ones; when nothing is left it finishes at once. A
 * removal marked as replacing starts no monitor. The monitor setting is switched on before each
 * test.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.UninstallMonitorActivity;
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
import java.nio.file.Files;

/** Uninstalling an app offers to delete the folders it left behind. */
@RunWith(RobolectricTestRunner.class)
public class CoreUninstallTest {
    /**
     * External storage directory; the leftover folders are made under it.
     */
    private File root;

    @Before
    public void start() {
        PermissionState.getInstance().setState(-1);
        root = Environment.getExternalStorageDirectory();
        AppSettings.getInstance().putBoolean("uninstall_monitor_enabled", true);
    }

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(UninstallMonitorActivity.class, intent).setup().get();
    }

    private static Intent removed(String pkg) {
        // The data is a package: URI whose scheme-specific part is the package name.
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
    }

    @Test
    public void leftoverFoldersOfARemovedAppAreShownAndDeleted() throws IOException {
        File data = new File(root, "Android/data/com.example.gone/files");
        File media = new File(root, "Android/media/com.example.gone");
        data.mkdirs();
        media.mkdirs();
        // 2048 bytes in the files folder, so the app's data folder is not empty.
        Files.write(new File(data, "cache.bin").toPath(), new byte[2048]);
        FileExplorerActivity main = StartPath.startToMain();

        // The system tells the app's registered receiver that the package was removed.
        main.getApplicationContext().sendBroadcast(removed("com.example.gone"));
        StartPath.idle();
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(UninstallMonitorActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch started intents itself; start builds the monitor with the
        // recorded intent.
        Activity monitor = start(next);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TasksFileOpsTest.click(dialog, monitor.getString(R.string.action_delete));
        // Deletion finishes off the main thread; the loop polls the package's own folder,
        // Android/data/com.example.gone, for at most 500 rounds.
        for (int i = 0; i < 500 && data.getParentFile().exists(); i++) {
            StartPath.idle();
            CoreEntryPointsTest.sleep();
        }
        // The app's data folder is deleted; its media folder, unticked by default, stays.
        assertFalse(data.getParentFile().exists());
        assertTrue(media.exists());
    }

    @Test
    public void anAppWithoutLeftoversOrAnUpdateShowsNothing() {
        FileExplorerActivity main = StartPath.startToMain();
        main.getApplicationContext().sendBroadcast(removed("com.example.clean"));
        StartPath.idle();
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(UninstallMonitorActivity.class.getName(), next.getComponent().getClassName());
        Activity monitor = start(next);
        // No leftovers means no dialog: the monitor finishes as soon as it is set up.
        assertTrue(monitor.isFinishing());

        // EXTRA_REPLACING set to true marks the removal as part of an update.
        Intent update = removed("com.example.clean").putExtra(Intent.EXTRA_REPLACING, true);
        main.getApplicationContext().sendBroadcast(update);
        StartPath.idle();
        // Drains every started intent; intents without a component pass the check.
        for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(UninstallMonitorActivity.class.getName().equals(
                    i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }
}
