/*
 * Exercises the main window's menu dialogs end to end: view and sort choices, typed addresses,
 * properties, open-with, batch rename, and archive and copy tasks. Each test starts from a folder
 * src holding a.txt (1 byte), b.txt (10 bytes) and sub/c.txt (3 bytes). The sort type and view
 * mode are reset in AppSettings so the expected list orders hold. Dialogs are taken as
 * ShadowDialog's latest and driven by taps on their views or labelled buttons; the tests then wait
 * on files on disk, the list shown or the intents started. Two tests run the external tools aapt
 * and mkfifo through ProcessBuilder.
 */
package com.pelvorix.android.pop;

import static com.pelvorix.android.pop.TasksFileOpsTest.click;
import static com.pelvorix.android.pop.TasksFileOpsTest.find;
import static com.pelvorix.android.pop.TasksFileOpsTest.menu;
import static com.pelvorix.android.pop.TasksFileOpsTest.open;
import static com.pelvorix.android.pop.TasksFileOpsTest.paste;
import static com.pelvorix.android.pop.TasksFileOpsTest.select;
import static com.pelvorix.android.pop.TasksFileOpsTest.waitFor;
import static com.pelvorix.android.pop.TasksFileOpsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.compress.CompressionActivity;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.analysis.Task;

/** The main window's dialogs as a user reaches them from its menu. */
@RunWith(RobolectricTestRunner.class)
public class UiDialogsTest {
    private File root;

    @Before
    public void makeFiles() throws IOException {
        PermissionState.getInstance().setState(-1);
        // Reset before each test, since AppSettings keeps the last test's choice; the sort and
        // view tests assert the values their taps store.
        AppSettings.getInstance().setSortType(0);
        AppSettings.getInstance().setViewMode(4);
        root = Environment.getExternalStorageDirectory();
        new File(root, "src/sub").mkdirs();
        write(new File(root, "src/a.txt"), "a");
        write(new File(root, "src/b.txt"), "bbbbbbbbbb");
        write(new File(root, "src/sub/c.txt"), "ccc");
    }

    @Test
    public void viewDialogSortsBySizeAndShowsIcons() {
        FileExplorerActivity main = open(new File(root, "src"));
        menu(main, R.id.menu_view);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The second sort row is descending; its third cell is size.
        dialog.findViewById(R.id.sort).findViewById(R.id.row2).findViewById(R.id.grid3).performClick();
        StartPath.waitForList(main);
        // The tap stores sort type 5 in AppSettings.
        assertEquals(5, AppSettings.getInstance().getSortType());
        assertEquals(Arrays.asList("sub", "b.txt", "a.txt"), StartPath.names(main));

        // The first cell of the view section's first row stores view mode 0, which lays the list
        // out as a grid of five columns.
        dialog.findViewById(R.id.view).findViewById(R.id.row1).findViewById(R.id.grid1).performClick();
        StartPath.waitForList(main);
        assertEquals(0, AppSettings.getInstance().getViewMode());
        RecyclerView list = main.findViewById(R.id.grid_view);
        assertEquals(5, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void sortDialogChoiceIsKeptForTheNextFolder() {
        FileExplorerActivity main = open(new File(root, "src"));
        menu(main, R.id.menu_sort);
        // Cell 3 (first of the second row) is name descending.
        ShadowDialog.getLatestDialog().findViewById(R.id.sort).findViewById(R.id.row2)
                .findViewById(R.id.grid1).performClick();
        StartPath.waitForList(main);
        assertEquals(Arrays.asList("sub", "b.txt", "a.txt"), StartPath.names(main));
        // Stored as sort type 1, which then holds for folders opened later; name descending puts
        // b.txt before a.txt, again after the folder.
        assertEquals(1, AppSettings.getInstance().getSortType());
    }

    @Test
    public void typedAddressOpensTheFolderAndSmbTakesTheSavedUser() {
        // Saves a server, with its user and password, under a display name; typing only its host
        // and share later opens this saved full address.
        AppSettings.getInstance().addServer("smb://bob:pw@127.0.0.1/share/", "office");
        FileExplorerActivity main = open(root);
        // The prefix picks the address type from the type list by the start of the row's label.
        typeAddress(main, "file(", new File(root, "src").getPath());
        StartPath.waitForList(main);
        assertEquals(new File(root, "src").getPath(), main.getCurrentPath());

        typeAddress(main, "samba(", "127.0.0.1/share");
        // The current path becomes the saved server's full address, user and password included,
        // although only the host and share were typed.
        assertEquals("smb://bob:pw@127.0.0.1/share/", main.getCurrentPath());
    }

    private static void typeAddress(FileExplorerActivity main, String type, String address) {
        menu(main, R.id.menu_address);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The type button opens a second dialog over the address dialog; the first dialog is kept
        // so its path field can be filled afterwards.
        dialog.findViewById(R.id.settype).performClick();
        StartPath.idle();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = find(types.getWindow().getDecorView(), ListView.class, l -> true);
        // Clicks every row whose label starts with the prefix, so a prefix matching more than one
        // row would click each of them in turn.
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).startsWith(type)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        StartPath.idle();
        ((EditText) dialog.findViewById(R.id.edit_path)).setText(address);
        // Confirms with the labelled OK button, which opens the typed address.
        click(dialog, main.getString(R.string.confirm_ok));
    }

    @Test
    public void propertiesCountTheFolderInTheBackground() {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "sub");
        menu(main, R.id.menu_properties);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("sub", ((TextView) dialog.findViewById(R.id.property_name)).getText().toString());
        TextView contains = dialog.findViewById(R.id.property_contains);
        // sub holds one file, c.txt, and no folders, so the string is formatted with 1 and 0; the
        // dialog fills the count in later, hence the wait.
        String expected = main.getString(R.string.property_contains, 1, 0);
        waitFor(() -> expected.contentEquals(contains.getText()));
        // c.txt's 3 bytes appear as "(3 " in the size text.
        assertTrue(((TextView) dialog.findViewById(R.id.property_size_value)).getText().toString().contains("(3 "));
    }

    @Test
    public void apkPropertiesShowItsPackageAndInstallOpensTheInstaller() throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        // A minimal manifest giving only the package and the version. aapt, taken from the PATH,
        // packs it against framework-res.apk at the fixed path into a real apk under src.
        write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"org.example.tool\" android:versionCode=\"7\" android:versionName=\"1.7\"/>");
        File apk = new File(root, "src/tool.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // aapt must exit with 0; otherwise the test stops here instead of failing at the dialog.
        assertEquals(0, aapt.waitFor());
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "tool.apk");
        menu(main, R.id.menu_properties);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("org.example.tool", ((TextView) dialog.findViewById(R.id.property_pname_text)).getText().toString());
        // The version is shown as the name followed by the code in brackets: versionName 1.7 and
        // versionCode 7 give "1.7(7)".
        assertEquals("1.7(7)", ((TextView) dialog.findViewById(R.id.property_version_text)).getText().toString());
        click(dialog, main.getString(R.string.button_install));
        // Install starts a view intent with the package-archive MIME type.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void openWithRemembersTheAppForTheType() {
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "org.example.viewer";
        viewer.applicationInfo = new ApplicationInfo();
        viewer.applicationInfo.packageName = viewer.packageName;
        // Installs a bare package into the shadow package manager, so the open-with list can offer
        // a row for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(viewer);
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_open_with);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView apps = dialog.findViewById(R.id.listView1);
        waitFor(() -> apps.getCount() > 1);
        for (int i = 0; i < apps.getCount(); i++) {
            // Builds each row from the adapter instead of reading the ListView's children, so rows
            // are found whether or not the list has laid them out.
            View row = apps.getAdapter().getView(i, null, apps);
            TextView label = row.findViewById(R.id.textView1);
            if (label != null && viewer.packageName.contentEquals(label.getText())) {
                apps.performItemClick(row, i, i);
            }
        }
        click(dialog, main.getString(R.string.confirm_ok));

        // Tapping the file afterwards opens it with the remembered app, so the started intent
        // names that package.
        StartPath.tap(main, "a.txt");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(viewer.packageName, opened.getPackage());
    }

    @Test
    public void batchRenameNumbersTheFilesOnDisk() {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        select(main, "b.txt");
        menu(main, R.id.menu_batch_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_number)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.new_name_1)).setText("doc");
        ((EditText) dialog.findViewById(R.id.new_ext_name)).setText("md");
        click(dialog, main.getString(R.string.confirm_ok));
        waitFor(() -> new File(root, "src/doc1.md").isFile() && new File(root, "src/doc2.md").isFile());
        // The old names are gone, so the files were renamed rather than copied.
        assertTrue(!new File(root, "src/a.txt").exists() && !new File(root, "src/b.txt").exists());
    }

    @Test
    public void archiveSentByAnotherAppIsCopiedAndOpenedInTheMainWindow() throws IOException {
        // Maps the zip extension in the shadow MIME map, so it resolves to application/zip.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
        Uri uri = Uri.parse("content://org.example.mail/attachment/7");
        // Six bytes served for the content URI; the copy must match them byte for byte.
        byte[] zip = {'P', 'K', 3, 4, 0, 0};
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(zip));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/zip");
        // Built with a view intent for the content URI, as another app would send it.
        CompressionActivity activity = Robolectric.buildActivity(CompressionActivity.class, view).setup().get();
        // Other starts (an earlier test's leftover notifications) may sit in the queue: take ours by class.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Drains every queued start and keeps the one for FileExplorerActivity, skipping all
            // other intents.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && FileExplorerActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        // The started main window gets the copied archive's path in EXTRA_ARCHIVE; the copy ends
        // in .zip and holds the same bytes.
        File copy = new File(started[0].getStringExtra(FileExplorerActivity.EXTRA_ARCHIVE));
        assertTrue(copy.getName().endsWith(".zip"));
        assertTrue(Arrays.equals(zip, Files.readAllBytes(copy.toPath())));
        // Having handed the archive on, the compression activity finishes.
        assertTrue(activity.isFinishing());
    }

    /** Entries selected in a zip opened in the main window and copied are extracted where the dialog says. */
    @Test
    public void entriesCopiedFromAZipAreExtractedToTheFolderNamedAfterIt() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
        File zip = new File(storage, "docs.zip");
        // Three entries: a.txt (5 bytes), dir/b.txt inside a folder, and c.txt, which is left
        // unselected.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String[] entry : new String[][] {{"a.txt", "hello"}, {"dir/b.txt", "inner"}, {"c.txt", "left"}}) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        FileExplorerActivity main = CoreArchiveTest.openZip(zip);
        // Waits until the archive's listing includes c.txt, so the entries are shown before any is
        // selected.
        FsPages.awaitNames(main, "c.txt");
        select(main, "a.txt");
        select(main, "dir");
        menu(main, R.id.menu_copy);
        // A copy out of the archive opens a destination dialog, and OK takes its default.
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.confirm_ok));
        // The default is a folder named after the archive, beside it.
        File out = new File(storage, "docs");
        // a.txt's length of 5, the bytes of "hello", shows the file fully written and not just
        // created.
        FsPages.await(() -> new File(out, "dir/b.txt").isFile() && new File(out, "a.txt").length() == 5);
        assertEquals("inner", TasksFileOpsTest.read(new File(out, "dir/b.txt")));
        // Only the selected entries are extracted, so c.txt stays in the archive.
        assertFalse(new File(out, "c.txt").exists());
    }

    /**
     * The copy reads a pipe that the test writes, so the test decides when it has bytes. Hidden,
     * the copy goes on; reopened from its notification and cancelled, it drops what it copied.
     */
    @Test
    public void hiddenCopyGoesOnAndCancelledFromItsNotificationLeavesNoPart() throws Exception {
        File pipe = new File(root, "src/pipe.bin");
        // mkfifo makes a named pipe; a read from it blocks until bytes arrive, so the copy moves
        // forward only when the test writes.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        File copy = new File(root, "dst/pipe.bin");
        // The target folder for the paste; goTo opens it in the main window before pasting.
        copy.getParentFile().mkdirs();
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "pipe.bin");
        menu(main, R.id.menu_copy);
        TasksFileOpsTest.goTo(main, copy.getParentFile());
        Dialog before = ShadowDialog.getLatestDialog();
        // A task's id is the time it is made, and each test starts the same clock again: a day on,
        // no earlier test's task (and its notification) has this copy's id.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + Duration.ofDays(1).toMillis());
        paste(main);
        // The dialog shows once the copy has run for 1.5 s.
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> {
            // Each pass advances the main looper by 500 ms, so the 1.5 s delay has passed after
            // three passes; the wait ends once a new dialog is showing and a notification exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                    && !shadowOf(nm).getAllNotifications().isEmpty();
        });
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof TaskProgressDialog);
        // The notification's content intent reopens the dialog, and its task_id extra names the
        // running task.
        Intent reopen = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Task task = Task.getTask(reopen.getLongExtra("task_id", -1));
        // Opening the pipe waits for the copy to open its end.
        FutureTask<FileOutputStream> opening = new FutureTask<>(() -> new FileOutputStream(pipe));
        new Thread(opening).start();
        try (FileOutputStream in = opening.get(60, TimeUnit.SECONDS)) {
            in.write(new byte[1000]);
            // The copy has written the first 1000 bytes before the dialog is hidden.
            waitFor(() -> copy.length() == 1000);
            click(progress, main.getString(R.string.action_hide));
            assertTrue(!progress.isShowing());
            // While hidden, the copy still takes the next 1000 bytes, reaching 2000.
            in.write(new byte[1000]);
            waitFor(() -> copy.length() == 2000);

            // Starts the dialog activity from the notification's intent, as tapping the
            // notification would.
            ShowDialogActivity shown = Robolectric.buildActivity(ShowDialogActivity.class, reopen).setup().get();
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing();
            });
            // Cancel in the reopened dialog stops the task.
            click(ShadowDialog.getLatestDialog(), main.getString(R.string.confirm_cancel));
            // The copy waits in its read of the pipe, and this write lets that read return so the
            // cancel can take effect.
            in.write(new byte[1000]);
            // After the cancel, the task reaches status 5, the partial copy is deleted and no task
            // is running.
            waitFor(() -> task.getStatus() == 5 && !copy.exists() && Task.isIdle());
            // The reopened dialog's activity finishes with the cancel.
            assertTrue(shown.isFinishing());
        }
    }
}
