/*
 * Tests file operations driven as a user would drive them. open builds the main window and lists a
 * folder, select long-presses or taps rows, and menu fills a fresh RoboMenu through the activity's
 * callbacks before selecting an item. Background work is awaited with waitFor, which idles the
 * main looper and polls a condition up to 1000 times with 20 ms sleeps. makeFiles resets the
 * static clipboard, turns the recycle bin on, and before every test lays out src/a.txt,
 * src/sub/b.txt and an empty dst under external storage. The other task tests reuse these static
 * helpers, so a change to them affects those tests as well.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.ClipboardPanel;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.analysis.RecycleBinHelper;

/** File operations from the main window's menu: copy, cut, paste, delete, restore, rename, new. */
@RunWith(RobolectricTestRunner.class)
public class TasksFileOpsTest {
    /**
     * The external storage root, set in makeFiles; every file a test uses lives under it.
     */
    private File root;

    @Before
    public void makeFiles() throws IOException {
        PermissionState.getInstance().setState(-1);
        // The clipboard is static, so it is released and cleared before each test; otherwise a
        // copy made in one test could be pasted in the next.
        ClipboardPanel.release();
        ClipboardPanel.clearAll();
        // Turning the bin on here undoes the setting that deleteWithTheBoxClearedIsForGood leaves
        // off.
        AppSettings.getInstance().setRecycleBinEnabled(true);
        root = Environment.getExternalStorageDirectory();
        new File(root, "src/sub").mkdirs();
        write(new File(root, "src/a.txt"), "new text");
        write(new File(root, "src/sub/b.txt"), "bbb");
        new File(root, "dst").mkdirs();
    }

    @Test
    public void copiedFolderAndFileArePastedIntoAnotherFolder() throws IOException {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        select(main, "sub");
        // Copying ends selection mode, as the next assert checks.
        menu(main, R.id.menu_copy);
        assertFalse(main.isSelectionMode());

        goTo(main, new File(root, "dst"));
        paste(main);
        File copied = new File(root, "dst/sub/b.txt");
        // The copy runs in the background, so both copied files are polled for before any content
        // is read.
        waitFor(() -> copied.isFile() && new File(root, "dst/a.txt").isFile());
        assertEquals("bbb", read(copied));
        assertEquals("new text", read(new File(root, "dst/a.txt")));
        // A copy leaves the sources and empties the clipboard.
        assertTrue(new File(root, "src/sub/b.txt").isFile());
        assertFalse(visible(main, R.id.menu_paste));
    }

    @Test
    public void pasteAsksFirstAndCancelLeavesBothFolders() throws IOException {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_cut);
        goTo(main, new File(root, "dst"));
        menu(main, R.id.menu_paste);
        // The confirmation is taken as the latest shown dialog that holds confirm_msg.
        Dialog ask = waitForDialog(R.id.confirm_msg);
        // The title is the move action because the file was cut rather than copied.
        assertEquals(main.getString(R.string.action_move), ((com.pelvorix.android.ui.dialog.BaseDialog) ask).getTitle());
        assertEquals(new File(root, "src").getPath(), ((TextView) ask.findViewById(R.id.from)).getText().toString());
        assertEquals(new File(root, "dst").getPath(), ((TextView) ask.findViewById(R.id.to)).getText().toString());
        // The item count is filled in later, so the message is polled until it starts with "1" and
        // a space.
        waitFor(() -> ((TextView) ask.findViewById(R.id.message_t)).getText().toString().startsWith("1 "));

        click(ask, main.getString(R.string.confirm_cancel));
        assertTrue(new File(root, "src/a.txt").isFile());
        // dst stays empty and paste is still offered, so cancel kept the cut item on the
        // clipboard.
        assertEquals(0, new File(root, "dst").list().length);
        assertTrue(visible(main, R.id.menu_paste));
    }

    @Test
    public void cutFileMovesOnPaste() throws IOException {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_cut);
        goTo(main, new File(root, "dst"));
        paste(main);
        // The move counts as done once the source is gone; only then is the destination read.
        waitFor(() -> !new File(root, "src/a.txt").exists());
        assertEquals("new text", read(new File(root, "dst/a.txt")));
    }

    @Test
    public void existingNameAsksAndTheAnswerIsApplied() throws IOException {
        write(new File(root, "dst/a.txt"), "old");
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_copy);
        goTo(main, new File(root, "dst"));

        paste(main);
        // The conflict dialog is recognised by its apply-to-all checkbox.
        Dialog ask = waitForDialog(R.id.cbxApplyToAll);
        click(ask, main.getString(R.string.confirm_skip));
        // The paste is over once the clipboard is empty and no task runs; only then is the old
        // content checked.
        waitFor(() -> !ClipboardPanel.hasClipboardItems && app.analysis.Task.isIdle());
        assertEquals("old", read(new File(root, "dst/a.txt")));

        // The same copy is made again to reach the conflict a second time, and this time it is
        // answered with overwrite.
        goTo(main, new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_copy);
        goTo(main, new File(root, "dst"));
        paste(main);
        ask = waitForDialog(R.id.cbxApplyToAll);
        // While the copy waits for the answer, an ongoing notification shows it; a tap there
        // opens the task's progress again. It goes when the copy ends.
        android.app.NotificationManager nm = (android.app.NotificationManager)
                main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken to be the copy's.
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertTrue((shown.flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(main.getString(R.string.progress_copying),
                String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        // The intent saved inside the PendingIntent names the activity that a tap on the
        // notification starts.
        android.content.Intent open = org.robolectric.Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(com.pelvorix.android.pop.app.ShowDialogActivity.class.getName(), open.getComponent().getClassName());
        click(ask, main.getString(R.string.message_overwrite));
        // The overwrite is over when dst/a.txt holds the new text and no notification is left.
        waitFor(() -> "new text".equals(readQuietly(new File(root, "dst/a.txt")))
                && org.robolectric.Shadows.shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void oneAnswerForAllConflictsAndAPasteIntoItsOwnFolderNumbersTheCopy() throws IOException {
        write(new File(root, "dst/a.txt"), "old a");
        write(new File(root, "dst/c.txt"), "old c");
        write(new File(root, "src/c.txt"), "new c");
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        select(main, "c.txt");
        menu(main, R.id.menu_copy);
        goTo(main, new File(root, "dst"));
        paste(main);
        Dialog ask = waitForDialog(R.id.cbxApplyToAll);
        ((CheckBox) ask.findViewById(R.id.cbxApplyToAll)).setChecked(true);
        click(ask, main.getString(R.string.confirm_skip));
        waitFor(() -> !ClipboardPanel.hasClipboardItems && app.analysis.Task.isIdle());
        // The second name was not asked about: both files stay as they were.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("old a", read(new File(root, "dst/a.txt")));
        assertEquals("old c", read(new File(root, "dst/c.txt")));

        // a.txt is copied and pasted inside src itself, so it clashes with its own name.
        goTo(main, new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_copy);
        paste(main);
        // No dialog is answered here: the copy is named a (1).txt beside the original.
        waitFor(() -> new File(root, "src/a (1).txt").isFile() && app.analysis.Task.isIdle());
        assertEquals("new text", read(new File(root, "src/a (1).txt")));
    }

    @Test
    public void aFolderPastedIntoItsOwnSubfolderIsRefused() {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "sub");
        menu(main, R.id.menu_copy);
        goTo(main, new File(root, "src/sub"));
        paste(main);
        String refused = main.getString(R.string.copy_subdirectory);
        // The refusal may come in any shown dialog, not only the latest, so every shown dialog is
        // searched for the copy_subdirectory text.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && find(d.getWindow().getDecorView(), TextView.class, t -> refused.contentEquals(t.getText())) != null));
        // Nothing is copied into the folder itself.
        assertFalse(new File(root, "src/sub/sub").exists());
    }

    @Test
    public void deletedFileGoesToTheBinAndIsRestored() throws IOException {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        CheckBox recycle = confirm.findViewById(R.id.delete_recycle_checkbox);
        // The recycle box starts checked because makeFiles turned the bin on.
        assertTrue(recycle.isChecked());
        click(confirm, main.getString(R.string.action_delete));
        waitFor(() -> !new File(root, "src/a.txt").exists());
        // The page lists what is left, without a reload by hand.
        waitFor(() -> StartPath.names(main).equals(java.util.Collections.singletonList("sub")));
        // The bin keeps the file under its own name, at the bin's root.
        File inBin = new File(RecycleBinHelper.getRootPath(), "a.txt");
        assertEquals("new text", read(inBin));

        // The bin lists it; restore puts it back where it was.
        goTo(main, new File(RecycleBinHelper.getRootPath()));
        assertEquals(java.util.Collections.singletonList("a.txt"), StartPath.names(main));
        select(main, "a.txt");
        // Copy is not offered for an item selected inside the bin, while restore is.
        assertFalse(visible(main, R.id.menu_copy));
        menu(main, R.id.menu_restore);
        waitFor(() -> new File(root, "src/a.txt").isFile());
        assertEquals("new text", read(new File(root, "src/a.txt")));
        assertFalse(inBin.exists());
    }

    @Test
    public void deleteWithTheBoxClearedIsForGood() {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "sub");
        menu(main, R.id.menu_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.delete_recycle_checkbox)).performClick();
        click(confirm, main.getString(R.string.action_delete));
        waitFor(() -> !new File(root, "src/sub").exists());
        waitFor(() -> StartPath.names(main).equals(java.util.Collections.singletonList("a.txt")));
        // With the box cleared, sub is gone and was not put in the bin.
        assertFalse(new File(RecycleBinHelper.getRootPath(), "sub").exists());
        // The choice is kept for the next delete.
        assertFalse(AppSettings.getInstance().isRecycleBinEnabled());
    }

    @Test
    public void failedRecycleAsksAndStopOrGoOnIsApplied() throws IOException {
        // A file where the bin's folder should be: nothing can be moved there.
        File bin = new File(RecycleBinHelper.getRootPath());
        // The bin path's parent is created so that a plain empty file can take the bin's own name.
        bin.getParentFile().mkdirs();
        write(bin, "");
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_delete);
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.action_delete));
        // The failed move into the bin is asked about with the apply-to-all dialog.
        Dialog ask = waitForDialog(R.id.cbxApplyToAll);
        // Stop ends the delete and leaves a.txt where it was.
        click(ask, main.getString(R.string.action_stop));
        waitFor(app.analysis.Task::isIdle);
        // The stopped delete lists the folder again, which clears a selection made before that ends.
        StartPath.waitForList(main);
        assertTrue(new File(root, "src/a.txt").isFile());

        select(main, "a.txt");
        menu(main, R.id.menu_delete);
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.action_delete));
        ask = waitForDialog(R.id.cbxApplyToAll);
        // The same failure is answered this time with the resume label, which goes on with the
        // delete.
        click(ask, main.getString(R.string.overwrite_resume_title));
        // Going on deletes a.txt even though the bin could not take it.
        waitFor(() -> !new File(root, "src/a.txt").exists());
    }

    @Test
    public void renameAndNewFileAndFolder() {
        FileExplorerActivity main = open(new File(root, "src"));
        select(main, "a.txt");
        menu(main, R.id.menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        // findEdit takes the first EditText of the dialog, which starts out filled with the
        // current name.
        EditText name = findEdit(rename.getWindow().getDecorView());
        assertEquals("a.txt", name.getText().toString());
        name.setText("c.txt");
        click(rename, main.getString(R.string.confirm_ok));
        waitFor(() -> new File(root, "src/c.txt").isFile() && !new File(root, "src/a.txt").exists());

        menu(main, R.id.menu_new);
        Dialog create = ShadowDialog.getLatestDialog();
        findEdit(create.getWindow().getDecorView()).setText("made");
        // create_folder makes the folder at once, so the next line checks without waiting.
        click(create, main.getString(R.string.create_folder));
        assertTrue(new File(root, "src/made").isDirectory());

        menu(main, R.id.menu_new);
        create = ShadowDialog.getLatestDialog();
        findEdit(create.getWindow().getDecorView()).setText("made");
        click(create, main.getString(R.string.create_file));
        // The name is taken: the dialog stays and nothing is made.
        assertTrue(create.isShowing());
        // a?b must also be refused, so the dialog stays open and the test can type the third name
        // into it.
        findEdit(create.getWindow().getDecorView()).setText("a?b");
        click(create, main.getString(R.string.create_file));
        assertTrue(create.isShowing());
        findEdit(create.getWindow().getDecorView()).setText("note.txt");
        click(create, main.getString(R.string.create_file));
        // A valid name makes the file at once; the listing catches up only after waitForList.
        assertTrue(new File(root, "src/note.txt").isFile());
        StartPath.waitForList(main);
        assertTrue(StartPath.names(main).contains("note.txt"));
    }

    @Test
    public void aRenamedPictureLeavesTheMediaIndexUnderItsOldNameAndIsScannedUnderTheNew() throws IOException {
        // MediaStoreFake is installed first, so the later scan puts a row for src/photo.jpg in its
        // index.
        MediaStoreFake.install();
        File photo = new File(root, "src/photo.jpg");
        Files.write(photo.toPath(), new byte[1000]);
        FileExplorerActivity main = StartPath.startToMain();
        // The photo is scanned after the main window starts, so the index holds its old path
        // before the rename.
        MediaStoreFake.scan(photo);
        goTo(main, new File(root, "src"));
        select(main, "photo.jpg");
        menu(main, R.id.menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        findEdit(rename.getWindow().getDecorView()).setText("holiday.jpg");
        click(rename, main.getString(R.string.confirm_ok));
        // The folder is listed again once the rename has updated the media index.
        waitFor(() -> StartPath.names(main).contains("holiday.jpg"));
        // The Files table is queried by _data for the old path, and no row may remain.
        try (android.database.Cursor rows = main.getContentResolver().query(
                android.provider.MediaStore.Files.getContentUri("external"), null,
                "_data=?", new String[]{photo.getAbsolutePath()}, null)) {
            assertEquals("rows of the old path", 0, rows.getCount());
        }
        // The media scanner makes the rows of what it is handed.
        java.util.Set<String> scanned = org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths();
        assertTrue(scanned.contains(new File(root, "src/holiday.jpg").getAbsolutePath()));
        // The old path must not be scanned again, or a row for it would be made anew.
        assertFalse("the old path is scanned: " + scanned, scanned.contains(photo.getAbsolutePath()));
    }

    @Test
    public void leftoversShowTheCountedSizeAndKeepingMediaSparesThePictures() throws IOException {
        // The monitor setting is turned on before the removal broadcast is sent.
        AppSettings.getInstance().putBoolean("uninstall_monitor_enabled", true);
        // The removed package's data folder gets one 3000-byte picture and one 5-byte text file.
        File data = new File(root, "Android/data/com.example.left/files");
        data.mkdirs();
        Files.write(new File(data, "photo.jpg").toPath(), new byte[3000]);
        write(new File(data, "notes.txt"), "notes");
        FileExplorerActivity main = StartPath.startToMain();
        // The PACKAGE_REMOVED broadcast carries a package: URI. The monitor activity is then built
        // from the intent the application started.
        main.getApplicationContext().sendBroadcast(new android.content.Intent(
                android.content.Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.example.left")));
        StartPath.idle();
        android.app.Activity monitor = org.robolectric.Robolectric.buildActivity(
                com.pelvorix.android.pop.app.UninstallMonitorActivity.class,
                org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ExpandableListView list = dialog.findViewById(R.id.listView1);
        String files = monitor.getString(R.string.category_files);
        TextView[] row = new TextView[2];
        // The adapter's first child view is made anew on each call, so the same supplier can be
        // run again after the box changes; the row array hands out its two views.
        BooleanSupplier shown = () -> {
            View v = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
            row[0] = v.findViewById(R.id.path);
            row[1] = v.findViewById(R.id.textView2);
            // Two files are counted before any media is kept.
            return row[1].getText().toString().startsWith("2 " + files);
        };
        waitFor(shown);
        // The path row ends with the formatted total size, 3000 + 5 = 3005 bytes.
        assertTrue(row[0].getText().toString().endsWith(
                "(" + com.pelvorix.fs.util.FormatUtils.formatSize(3005) + ")"));

        // Keeping pictures, music and videos leaves them out of the count and the delete.
        ((CheckBox) dialog.findViewById(R.id.checkBox2)).setChecked(true);
        // shown is run once more to read the child view rebuilt after the box changed; the count
        // drops to 1 because the picture is kept.
        shown.getAsBoolean();
        assertTrue(row[1].getText().toString().startsWith("1 " + files));
        click(dialog, monitor.getString(R.string.action_delete));
        // Delete removes notes.txt, while photo.jpg must still be there.
        waitFor(() -> !new File(data, "notes.txt").exists());
        assertTrue(new File(data, "photo.jpg").isFile());
    }

    // ---- helpers: the main window as a user drives it ----

    static FileExplorerActivity open(File folder) {
        // Each call starts the main window anew through StartPath before it goes to the folder.
        FileExplorerActivity main = StartPath.startToMain();
        goTo(main, folder);
        return main;
    }

    static void goTo(FileExplorerActivity main, File folder) {
        // openPath takes the folder's path string, and waitForList then waits until the folder is
        // listed.
        main.openPath(folder.getPath());
        StartPath.waitForList(main);
    }

    /** Long-presses the listed row with that name (selection mode taps would toggle it). */
    static void select(FileExplorerActivity main, String name) {
        ViewGroup list = main.findViewById(R.id.grid_view);
        // Only the grid's attached rows are searched. If no row has the name, an AssertionError
        // naming it is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row's name is the first TextView found in it.
            TextView text = findText(row);
            if (text != null && name.contentEquals(text.getText())) {
                // The first row needs a long press to start selection mode; after that a plain tap
                // adds a row.
                if (main.isSelectionMode()) {
                    row.performClick();
                } else {
                    row.performLongClick();
                }
                StartPath.idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    static boolean visible(FileExplorerActivity main, int id) {
        // A new RoboMenu is filled on every call, so visibility reflects the activity's state at
        // the moment of asking, such as selection or clipboard contents.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(id).isVisible();
    }

    /** Taps a menu item, which must be shown. */
    static void menu(FileExplorerActivity main, int id) {
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        // A hidden item fails here, with its title in the message, instead of being selected
        // anyway.
        assertTrue(item.getTitle() + " is not in the menu", item.isVisible());
        // The item is passed straight to onOptionsItemSelected, and the main looper is idled
        // afterwards.
        main.onOptionsItemSelected(item);
        StartPath.idle();
    }

    /** Pastes from the menu and confirms the copy or move. */
    static void paste(FileExplorerActivity main) {
        menu(main, R.id.menu_paste);
        confirmPaste(main);
    }

    /** Taps OK on the copy or move confirmation. */
    static void confirmPaste(FileExplorerActivity main) {
        click(waitForDialog(R.id.confirm_msg), main.getString(R.string.confirm_ok));
    }

    static void click(Dialog dialog, String label) {
        // findButton matches only a shown button with exactly that label under the dialog's decor
        // view; if none matches, the assertion names the label.
        Button button = findButton(dialog.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
        StartPath.idle();
    }

    /** Waits for a shown dialog that holds the view with that id. */
    static Dialog waitForDialog(int id) {
        Dialog[] found = new Dialog[1];
        // Only the latest dialog is checked, and it must be showing and hold the id, so an older
        // dialog with the same view does not count.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
            return found[0] != null;
        });
        return found[0];
    }

    static void waitFor(BooleanSupplier condition) {
        // Each round idles the looper, checks the condition and sleeps 20 ms; 1000 rounds give
        // about 20 seconds of sleep before the time-out.
        for (int i = 0; i < 1000; i++) {
            StartPath.idle();
            if (condition.getAsBoolean()) {
                // A second idle after success lets the interface catch up with the work that made
                // the condition true.
                StartPath.idle();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String readQuietly(File file) {
        try {
            return read(file);
        } catch (IOException e) {
            // Null for a missing or unreadable file lets a polling condition simply return false
            // instead of throwing.
            return null;
        }
    }

    /** The first shown view of that type under v that test accepts, or null. */
    static <T extends View> T find(View v, Class<T> type, java.util.function.Predicate<T> test) {
        // The search is depth-first and tests v before its children, in child order, so the
        // outermost match that comes first is returned.
        if (type.isInstance(v) && test.test(type.cast(v))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Button findButton(View v, String label) {
        // Only shown buttons count, so a hidden button with the same label is passed over.
        return find(v, Button.class, b -> b.isShown() && label.contentEquals(b.getText()));
    }

    static EditText findEdit(View v) {
        return find(v, EditText.class, e -> true);
    }

    static TextView findText(View v) {
        // Buttons and EditTexts are TextViews too, so whichever of them comes first is returned.
        return find(v, TextView.class, t -> true);
    }
}
