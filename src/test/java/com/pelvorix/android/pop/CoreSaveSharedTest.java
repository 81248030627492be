/*
 * Robolectric tests of the screen that saves files shared by other apps. A share intent is
 * resolved to SaveToESActivity, a folder is picked in its DirChooserDialog, and the copies are
 * then awaited on disk. SenderDocs, a ContentProvider registered under AUTHORITY, acts as the
 * sending app and serves one text. A share can mix its content URIs with file URIs. The tests
 * cover copying several files, the overwrite prompt when a name is taken, and refusing a share
 * that cannot be read.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.pelvorix.android.pop.app.SaveToESActivity;
import com.pelvorix.android.widget.DirChooserDialog;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Files that another app shares are saved into a folder the user picks (job 4). */
@RunWith(RobolectricTestRunner.class)
public class CoreSaveSharedTest {
    /**
     * Content URIs built on this authority resolve to SenderDocs.
     */
    private static final String AUTHORITY = "com.example.sender.docs";
    private File root;
    private Activity main;

    @Before
    public void start() {
        PermissionState.getInstance().setState(-1);
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // The provider is registered before the main window starts, so any query through the
        // resolver reaches it.
        Robolectric.setupContentProvider(SenderDocs.class, AUTHORITY);
        main = StartPath.startToMain();
    }

    /** The save screen that the system picks for a share, started with it. */
    private Activity share(Intent intent) {
        // The type is set before resolution because the intent filter has to match both the action
        // and the type.
        intent.setType("text/plain");
        ResolveInfo info = main.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing takes the share", info);
        assertEquals(SaveToESActivity.class.getName(), info.activityInfo.name);
        intent.setClassName(main, info.activityInfo.name);
        return Robolectric.buildActivity(SaveToESActivity.class, intent).setup().get();
    }

    /** The share, saved into the folder picked in the save screen's folder chooser. */
    private Activity saveInto(Intent intent, File folder) {
        Activity save = share(intent);
        // Starting the save screen shows the folder chooser right away, so it is the latest
        // dialog.
        DirChooserDialog chooser = (DirChooserDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // Idling after browseTo lets the chooser move to the folder before it is confirmed.
        chooser.browseTo(folder.getPath());
        StartPath.idle();
        chooser.getConfirmButton().performClick();
        return save;
    }

    @Test
    public void sharedFilesAreCopiedIntoThePickedFolder() throws IOException {
        File inbox = new File(root, "Inbox");
        inbox.mkdirs();
        File photo = new File(root, "photo.txt");
        Files.write(photo.toPath(), "local bytes".getBytes(StandardCharsets.UTF_8));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // One content URI from SenderDocs and one file URI, so both kinds of source are copied in
        // the same share.
        ArrayList<Uri> streams = new ArrayList<Uri>();
        streams.add(Uri.parse("content://" + AUTHORITY + "/notes.txt"));
        streams.add(Uri.fromFile(photo));
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        Activity save = saveInto(send, inbox);

        final File notes = new File(inbox, "notes.txt");
        final File copy = new File(inbox, "photo.txt");
        // The copy runs in the background. The size of notes.txt must equal TEXT.length before its
        // content is read.
        AnalysisMonitorTest.await("both files are saved", () -> notes.length() == SenderDocs.TEXT.length && copy.exists());
        assertEquals("shared by another app", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
        assertEquals("local bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // The source file is still there: the share is copied, not moved.
        assertTrue(photo.exists());
        AnalysisMonitorTest.await("the screen closes with its progress", save::isFinishing);
    }

    @Test
    public void aSharedFileSavedOverOneOfItsNameReplacesItOnOverwrite() throws IOException {
        File inbox = new File(root, "Inbox");
        inbox.mkdirs();
        File notes = new File(inbox, "notes.txt");
        // A file already takes the shared name, so saving must ask before replacing it.
        Files.write(notes.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + AUTHORITY + "/notes.txt"));
        saveInto(send, inbox);
        // The overwrite prompt is recognised by its apply-to-all checkbox, and its overwrite
        // button is clicked.
        TasksFileOpsTest.click(TasksFileOpsTest.waitForDialog(com.file.android.filemanaget.R.id.cbxApplyToAll),
                main.getString(com.file.android.filemanaget.R.string.message_overwrite));
        AnalysisMonitorTest.await("the file is replaced", () -> "shared by another app".equals(TasksFileOpsTest.readQuietly(notes)));
    }

    @Test
    public void aShareThatCannotBeReadIsRefused() {
        Intent send = new Intent(Intent.ACTION_SEND);
        // SenderDocs' query gives no row for gone.txt.
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + AUTHORITY + "/gone.txt"));
        Activity save = share(send);
        DirChooserDialog chooser = (DirChooserDialog) ShadowDialog.getLatestDialog();
        // The chooser is confirmed without browsing, in the folder it opened in.
        chooser.getConfirmButton().performClick();
        StartPath.idle();
        // The refusal shows the not-supported toast and closes the screen.
        assertEquals(save.getString(com.file.android.filemanaget.R.string.operation_not_supported_message),
                ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
        // Nothing is written into the storage root under the shared name.
        assertFalse(new File(root, "gone.txt").exists());
    }

    /** The sending app's documents: one text, notes.txt; any other name is not there. */
    public static class SenderDocs extends ContentProvider {
        /**
         * The only content served; its length is the size that query reports for notes.txt.
         */
        static final byte[] TEXT = "shared by another app".getBytes(StandardCharsets.UTF_8);

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The cache file is rewritten on every open, so it always holds exactly TEXT.
         */
        private File file() throws IOException {
            File f = new File(getContext().getCacheDir(), "sender-notes.txt");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(TEXT);
            }
            return f;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Name and size are the openable columns a receiver reads. Any other name gets an
            // empty cursor, not null.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            if ("notes.txt".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"notes.txt", (long) TEXT.length});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports text/plain.
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing can be written to the provider: insert returns null, and delete and update
            // change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
