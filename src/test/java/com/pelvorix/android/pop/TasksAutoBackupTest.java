/*
 * Drives the auto-backup screens through Robolectric as a user would. Each test starts at the main
 * window, follows its banner to the backup screen and dismisses the one-time steps dialog, then
 * taps the rows for the account, the folders and the on/off switch. setUp places a picture in
 * DCIM/Camera on external storage and registers it with a media content provider, so the folder
 * chooser has a picture folder to list. tearDown signs out and disables module 1, so no backup
 * keeps running into the next test. A screen the backup activity starts for a result is built by
 * open, and its result is then handed back by giveBack, in that order.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.android.billingclient.api.f;
import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;
import com.pelvorix.fs.impl.netdisk.LocalNetDiskFileSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import app.analysis.AutoBackupDatabase;
import app.analysis.AutoBackupManager;
import app.analysis.NetDiskAuthHelper;
import app.analysis.PremiumManager;

/** Auto backup of pictures: the paid gate, the drive account, the folders and the copy. */
@RunWith(RobolectricTestRunner.class)
public class TasksAutoBackupTest {
    /**
     * The picture made in setUp. Its parent folder is the path the tests expect the backup
     * database to hold once folders are chosen.
     */
    private File picture;

    @Before
    public void setUp() throws Exception {
        // Premium state is reset both before and after each test, so a purchase set up in one test
        // cannot unlock the next.
        PremiumSupport.reset();
        // Signing in with null makes every test start signed out; the paid test signs in by
        // itself.
        NetDiskAuthHelper.signIn(null);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false on an existing folder rather than failing, so a leftover folder
        // does not break setUp.
        camera.mkdirs();
        picture = new File(camera, "new.jpg");
        TasksFileOpsTest.write(picture, "jpeg bytes");
        // The media scanner has found the picture.
        Robolectric.setupContentProvider(FilesystemsLibraryTest.MediaLibrary.class, MediaStore.AUTHORITY);
        // The row carries only the file's path and the bucket name Camera, which is the name the
        // chooser row is later looked up by.
        ContentValues values = new ContentValues();
        values.put("_data", picture.getAbsolutePath());
        values.put("bucket_display_name", "Camera");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @After
    public void tearDown() throws Exception {
        NetDiskAuthHelper.signIn(null);
        // Module 1 is the one the picture tests switch on and whose folders loadFolders(1) reads;
        // disabling it stops a backup left on by a test.
        AutoBackupManager.getInstance().disableModule(1);
        PremiumSupport.reset();
    }

    /** From the main window's banner to the pictures screen. */
    private static AutoBackupActivity openPictures(FileExplorerActivity main) {
        // img_backup_layout is the pictures row of the backup screen.
        return openScreen(main, R.id.img_backup_layout);
    }

    /** From the main window's banner to the screen of a kind of backup (its row's id). */
    private static AutoBackupActivity openScreen(FileExplorerActivity main, int row) {
        // The banner's action view is looked up inside fl_root. Clicking it starts the backup
        // activity, which StartPath.next returns and which is cast here.
        main.findViewById(R.id.fl_root).findViewById(R.id.tv_action).performClick();
        return screen((AutoBackupActivity) StartPath.next(main), row);
    }

    /** From the auto-backup screen to the screen of a kind of backup (its row's id). */
    static AutoBackupActivity screen(AutoBackupActivity backup, int row) {
        // The same activity is returned, so the row's screen is shown within it and later taps
        // still go to backup.
        backup.findViewById(row).performClick();
        StartPath.idle();
        // The first visit explains the steps once.
        Dialog steps = ShadowDialog.getLatestDialog();
        // The steps dialog must be dismissed before the screen's own rows are tapped. If no dialog
        // was shown, getLatestDialog gives null and this line throws a NullPointerException.
        steps.findViewById(R.id.tv_got_it).performClick();
        StartPath.idle();
        return backup;
    }

    /** Runs the screen that backup started for a result. */
    private static Activity open(Activity backup) throws ClassNotFoundException {
        // Robolectric removes the intent it returns here, so each call must follow exactly one tap
        // that started a screen for a result.
        ShadowActivity.IntentForResult started = shadowOf(backup).getNextStartedActivityForResult();
        // The class is loaded from the component name in the intent, so open works for any screen
        // without the test naming it.
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the screen is ready for clicks when
        // it is returned.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** The folder chooser's row of that folder, once listed. */
    private static View row(Activity chooser, String name) {
        // A one-element array lets the lambda hand the found view out, because locals a lambda
        // captures must be effectively final.
        TextView[] title = new TextView[1];
        // The chooser may fill its grid later, so waitFor polls until a TextView under grid_view
        // has exactly that text. It fails once waitFor's limit is reached.
        TasksFileOpsTest.waitFor(() -> (title[0] = TasksFileOpsTest.find(chooser.findViewById(R.id.grid_view),
                TextView.class, t -> name.contentEquals(t.getText()))) != null);
        // The title's parent is the row view that takes the click.
        return (View) title[0].getParent();
    }

    /** The screen's result comes back to backup. */
    private static void giveBack(Activity backup, Activity screen) {
        // receiveResult delivers the screen's result code and intent to backup, as the system
        // would after the screen finishes. The screen must therefore have set its result first.
        shadowOf(backup).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // Idling lets anything posted while the result was handled run before the caller asserts.
        StartPath.idle();
    }

    @Test
    public void anUnpaidUserWhoTurnsItOnIsOfferedThePurchase() {
        FileExplorerActivity main = StartPath.startToMain();
        AutoBackupActivity backup = openPictures(main);
        // The tap goes to the switch's layout rather than to the checkbox.
        backup.findViewById(R.id.autobackup_switch_layout).performClick();
        StartPath.idle();
        // A subscription is on offer: its dialog sells it.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        assertTrue(pay.findViewById(R.id.tv_pay).isShown());
        // The purchase offer leaves both the checkbox and the stored setting off.
        assertFalse(((CheckBox) backup.findViewById(R.id.switchWidget)).isChecked());
        assertFalse(FeatureSettings.getInstance().isImageAutoBackupEnabled());
    }

    @Test
    public void aPaidSignedInUserGetsANewPictureBackedUpToTheChosenAccount() throws Exception {
        b.setPurchases("inapp", Collections.singletonList(
                new f("GPA.2", "es_premium_autobackup_0321", "{\"orderId\":\"GPA.2\"}", "c2lnbg==")));
        NetDiskAuthHelper.signIn("me@example.com");
        // The Play Store is installed before the main window starts. The test then waits until
        // autobackup counts as premium, so that the later switch tap is not met by the purchase
        // dialog.
        PremiumSupport.installPlayStore();
        FileExplorerActivity main = StartPath.startToMain();
        PremiumSupport.waitFor(() -> PremiumManager.getInstance().isPremiumFeature("autobackup"));
        AutoBackupActivity backup = openPictures(main);

        // The account: signing in to the drive adds it and makes it the backup account.
        backup.findViewById(R.id.setting_account_layout).performClick();
        StartPath.idle();
        // open runs the sign-in screen that the account row started, and giveBack returns its
        // result; only then is the account name shown.
        giveBack(backup, open(backup));
        assertEquals("me@example.com", ((TextView) backup.findViewById(R.id.account_name_tv)).getText().toString());

        // The folders: the chooser lists those that hold pictures; the camera's is tapped.
        backup.findViewById(R.id.setting_path_layout).performClick();
        StartPath.idle();
        Activity chooser = open(backup);
        row(chooser, "Camera").performClick();
        // btn_add confirms the tapped folder. The chooser must be finishing, as checked next,
        // before its result is handed back.
        chooser.findViewById(R.id.btn_add).performClick();
        assertTrue(chooser.isFinishing());
        giveBack(backup, chooser);
        // loadFolders(1) reads the folders saved for the picture module; its first entry must be
        // the camera folder, the parent of setUp's picture.
        assertEquals(picture.getParent(), AutoBackupDatabase.getInstance(backup).loadFolders(1).get(0).path);

        // On: the picture goes to the account's backup folder of this device.
        backup.findViewById(R.id.autobackup_switch_layout).performClick();
        assertTrue(FeatureSettings.getInstance().isImageAutoBackupEnabled());
        // The drive path is built from the account, Backups, the device model, Images and the
        // bucket name. toLocalFile maps it to a local file, which is polled until it holds the
        // picture's bytes.
        File copy = LocalNetDiskFileSystem.toLocalFile("net://gdrive/me@example.com/Backups/" + Build.MODEL
                + "/Images/Camera/new.jpg");
        TasksFileOpsTest.waitFor(() -> "jpeg bytes".equals(TasksFileOpsTest.readQuietly(copy)));
        // A file holding the right bytes is not enough: the module's state is also polled until
        // getState(1) returns 13.
        TasksFileOpsTest.waitFor(() -> AutoBackupManager.getInstance().getState(1) == 13);

        // Off is free.
        backup.findViewById(R.id.autobackup_switch_layout).performClick();
        assertFalse(FeatureSettings.getInstance().isImageAutoBackupEnabled());
    }

    @Test
    public void theFolderChooserGoesDownIntoDcimAndPicksItsCameraFolder() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        // file_backup_layout opens another kind of backup, whose folders are read below with
        // loadFolders(4).
        AutoBackupActivity backup = openScreen(main, R.id.file_backup_layout);

        backup.findViewById(R.id.setting_path_layout).performClick();
        StartPath.idle();
        Activity chooser = open(backup);
        // No folder yet: the button adds some, browsing from the storage.
        Button add = chooser.findViewById(R.id.btn_add);
        add.performClick();
        // A tap on DCIM goes into that folder, while a long click on Camera selects it rather than
        // opening it.
        row(chooser, "DCIM").performClick();
        row(chooser, "Camera").performLongClick();
        StartPath.idle();
        // With one folder selected, the add button shows the confirm_size string formatted with 1,
        // so its label tracks the count of selected folders.
        assertEquals(chooser.getString(R.string.confirm_size, 1), add.getText().toString());
        add.performClick();
        // The list of the folders backed up shows it; back leaves with the count.
        row(chooser, "Camera");
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        // The extra defaults to 0 here, so a missing extra fails just as a wrong count would.
        assertEquals(1, shadowOf(chooser).getResultIntent().getIntExtra("extra_folder_count", 0));
        // Module 4's saved folders must begin with the camera folder, the parent of setUp's
        // picture.
        assertEquals(picture.getParent(), AutoBackupDatabase.getInstance(backup).loadFolders(4).get(0).path);
    }
}
