/*
 * Robolectric tests that build real archives on emulated external storage and open them in the
 * main window. Each test goes from app start to the main window and taps the archive. It then
 * checks that the system resolves the tap to CompressionActivity, and builds that viewer with the
 * tapped intent. The viewer's intent is handed back to the same main window through onNewIntent.
 * The checks cover listing, folder navigation, opening an extracted entry, extraction into a
 * picked folder, gzip files and the password prompt. FsPages and the zip MIME mapping are set up
 * again before every test.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.app.compress.CompressionActivity;
import com.pelvorix.android.pop.app.compress.PasswordDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.widget.DirChooserDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Archives open in the main window as folders (archive://, ArchiveFileGridViewWrapper). */
@RunWith(RobolectricTestRunner.class)
public class CoreArchiveTest {
    /**
     * Emulated external storage directory, shared by every archive and target folder the tests
     * create.
     */
    private File root;
    /**
     * A zip with two entries, rebuilt before each test; the encrypted-zip test replaces it with
     * another archive.
     */
    private File zip;

    @Before
    public void makeZip() throws Exception {
        // Reset runs first, before any window of this test is started.
        FsPages.reset();
        // Robolectric's MimeTypeMap shadow knows only the mappings added to it, so this gives
        // ".zip" the type application/zip for the tapped file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        zip = new File(root, "docs.zip");
        // One entry at the top level and one under dir/, so the root listing shows a folder and a
        // file. Try-with-resources closes the stream, which finishes the archive before any test
        // reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            // Putting the next entry closes the previous one. No separate directory entry is
            // written, so the "dir" folder the tests expect comes only from this path prefix.
            out.putNextEntry(new ZipEntry("dir/b.txt"));
            out.write("inner".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Taps name and returns the next activity started with a file, by class name. */
    private static Intent nextStarted(Activity from, String className) throws InterruptedException {
        // A one-element array lets the lambda record the match, since a lambda may only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        FsPages.await(() -> {
            // Each poll drains every intent started so far. Intents that don't match are dropped,
            // and a later match overwrites an earlier one, so the last matching intent is
            // returned.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                // && binds tighter than ||, so a null className accepts any intent, even one
                // without a component; otherwise the component must be set and its class name
                // equal.
                if (className == null || next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            // found[0] is never cleared, so once a match is seen the wait ends on this poll.
            return found[0] != null;
        });
        return found[0];
    }

    private static String read(Intent view) throws Exception {
        // Maps the intent's content URI back to a file through FileContentProvider.getFile and
        // decodes its bytes as UTF-8. This checks the content that was extracted, not just the
        // entry name.
        return new String(Files.readAllBytes(FileContentProvider.getFile(view.getData()).toPath()), StandardCharsets.UTF_8);
    }

    /** From the start to the main window, with the archive tapped there and handed back by the app's archive viewer. */
    static FileExplorerActivity openZip(File zip) throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        // The one-time home guide over the window goes with a tap.
        FsPages.idle();
        // Robolectric records the latest popup window on the application's shadow; it is null when
        // no guide was shown.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (guide != null && guide.isShowing()) {
            guide.getContentView().performClick();
        }
        // The listing has to contain the archive before the tap can find its row.
        FsPages.awaitNames(main, zip.getName());
        StartPath.tap(main, zip.getName());
        // The system gives the zip to the app's own archive viewer, which hands it to the main window.
        Intent tapped = shadowOf(main).getNextStartedActivity();
        // Resolution goes through the package manager, so this checks that the manifest routes the
        // tapped archive to CompressionActivity.
        assertEquals(CompressionActivity.class.getName(),
                main.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        // What the app's file provider serves for it.
        shadowOf(main.getContentResolver()).registerInputStream(tapped.getData(), new FileInputStream(zip));
        // setup() runs create, start and resume. Robolectric only records the intents the viewer
        // starts, so the one for the main window is delivered by hand with
        // callActivityOnNewIntent.
        Activity viewer = Robolectric.buildActivity(CompressionActivity.class, tapped).setup().get();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
                nextStarted(viewer, FileExplorerActivity.class.getName()));
        return main;
    }

    @Test
    public void aZipTappedInTheMainWindowListsItsEntriesAndOpensOneExtracted() throws Exception {
        FileExplorerActivity main = openZip(zip);
        // awaitNames returns the listed names once "dir" appears; checking for a.txt as well shows
        // both top-level entries are there.
        assertTrue(FsPages.awaitNames(main, "dir").contains("a.txt"));
        StartPath.tap(main, "dir");
        FsPages.awaitNames(main, "b.txt");
        // Back leaves the folder inside the archive and returns to its root listing.
        main.onBackPressed();
        FsPages.awaitNames(main, "a.txt");

        StartPath.tap(main, "a.txt");
        // A null class name takes whatever intent the tap starts, which is the view intent for the
        // extracted entry.
        Intent open = nextStarted(main, null);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("hello", read(open));
    }

    /** Entries copied from a zip are extracted to another folder picked in the extraction dialog. */
    @Test
    public void entriesCopiedFromAZipGoToAnotherFolderPicked() throws Exception {
        // The target folder must exist before the chooser can browse into it.
        File out = new File(root, "out");
        out.mkdirs();
        FileExplorerActivity main = openZip(zip);
        FsPages.awaitNames(main, "a.txt");
        TasksFileOpsTest.select(main, "a.txt");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        Dialog extract = ShadowDialog.getLatestDialog();
        // The order matters. toPathAssinged picks the explicit target first, then filename opens
        // the DirChooserDialog, which must be the latest dialog for the cast below.
        extract.findViewById(R.id.toPathAssinged).performClick();
        extract.findViewById(R.id.filename).performClick();
        DirChooserDialog chooser = (DirChooserDialog) ShadowDialog.getLatestDialog();
        // Idling after browseTo lets the chooser load the folder before it is confirmed.
        chooser.browseTo(out.getPath());
        FsPages.idle();
        // The chooser is confirmed before the extraction dialog, so the extraction already has its
        // target.
        TasksFileOpsTest.click(chooser, main.getString(R.string.confirm_ok));
        TasksFileOpsTest.click(extract, main.getString(R.string.confirm_ok));
        // Extraction finishes later, so this polls. The literal goes first, so a null read
        // compares false instead of throwing.
        FsPages.await(() -> "hello".equals(TasksFileOpsTest.readQuietly(new File(out, "a.txt"))));
    }

    /** A tapped .gz goes the same way, and the main window lists the file it holds. */
    @Test
    public void aGzipTappedInTheMainWindowListsTheFileItHolds() throws Exception {
        File gz = new File(root, "notes.txt.gz");
        // Closing the stream writes the gzip trailer; without it the file could not be read back
        // in full.
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(new FileOutputStream(gz))) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // The same route as a zip; the listing shows the name without ".gz".
        FsPages.awaitNames(openZip(gz), "notes.txt");
    }

    /** An encrypted zip asks for its password first: a wrong one is refused, the right one lists it. */
    @Test
    public void anEncryptedZipIsListedOnlyWithItsPassword() throws Exception {
        zip.delete();
        // The field is reassigned so that openZip taps the encrypted archive, which has a
        // different name.
        zip = FilesystemsArchiveTest.aesZip(root);
        FileExplorerActivity main = openZip(zip);
        // The password dialog comes up before any entry is listed.
        PasswordDialog ask = FsPages.awaitDialog(PasswordDialog.class);
        // The field is found by walking the dialog's views rather than by an id.
        passwordField(ask.getWindow().getDecorView()).setText("wrong");
        ask.getConfirmButton().performClick();
        FsPages.idle();
        // A wrong password leaves the dialog open.
        assertTrue(ask.isShowing());
        // The test expects the archive built by aesZip to accept this password.
        passwordField(ask.getWindow().getDecorView()).setText("secret");
        ask.getConfirmButton().performClick();
        // Encrypted entries are marked after their names.
        assertTrue(FsPages.awaitNames(main, "dir").stream().anyMatch(name -> name.startsWith("a.txt")));
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null when
     * there is none.
     */
    private static EditText passwordField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = passwordField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
