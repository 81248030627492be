/*
 * Robolectric tests of archive handling. They build an AES zip with zip4j, 7z files with
 * commons-compress, a gzip file and a plain zip, open them through ArchiveFactory or the main
 * window, and extract them to disk. Wrong passwords are tried on three paths: whole-archive
 * extraction through ExtractLauncher, a single tapped entry through ExtractTask and its handler
 * messages, and a locked file decrypted from the selection menu. The work finishes on other
 * threads, so results are waited for through FsPages.await on toasts, files or messages.
 * FsPages.reset runs before each test.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvorix.android.pop.app.compress.ExtractRequest;
import com.pelvorix.android.pop.app.compress.ExtractTask;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.PasswordPromptDialog;
import com.pelvorix.android.view.ExtractLauncher;
import com.pelvorix.io.model.ArchiveEntryFile;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.analysis.Archive;
import app.analysis.ArchiveFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** Archives: zip with AES (zip4j), 7z (commons-compress), gzip; extracted to disk. */
@RunWith(RobolectricTestRunner.class)
public class FilesystemsArchiveTest {

    @Before
    public void reset() {
        FsPages.reset();
    }

    /** A zip whose entries a.txt and dir/b.txt are AES-encrypted with "secret". */
    static File aesZip(File dir) throws Exception {
        dir.mkdirs();
        File zip = new File(dir, "docs.zip");
        ZipParameters params = new ZipParameters();
        // One ZipParameters object is reused and only the entry name changes, so both entries get
        // AES encryption; the password comes from the ZipFile itself.
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        ZipFile out = new ZipFile(zip, "secret".toCharArray());
        params.setFileNameInZip("a.txt");
        out.addStream(new ByteArrayInputStream("alpha".getBytes(StandardCharsets.UTF_8)), params);
        params.setFileNameInZip("dir/b.txt");
        out.addStream(new ByteArrayInputStream("beta".getBytes(StandardCharsets.UTF_8)), params);
        // Closing the ZipFile finishes the archive before it is returned.
        out.close();
        return zip;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static ExtractRequest request(File archive, String output, String password) {
        // Each request starts on its own and writes under output; the password is passed straight
        // through.
        ExtractRequest request = new ExtractRequest();
        request.archivePath = archive.getPath();
        request.autoStart = true;
        request.outputPath = output;
        request.pathType = 2;
        request.password = password;
        return request;
    }

    @Test
    public void anAesZipIsExtractedWithItsPasswordAndAWrongOneWritesNothing() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        File zip = aesZip(dir);
        File output = new File(dir, "docs");

        // The extract dialog's OK with a wrong password: the code's error, no file.
        ExtractLauncher.launch(request(zip, output.getPath(), "nope"));
        // The toast is the only sign that the wrong password failed.
        FsPages.await(() -> "Wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(new File(output, "a.txt").exists());

        ExtractLauncher.launch(request(zip, output.getPath(), "secret"));
        // Waits for both the full 4 bytes of b.txt and the success toast, so the reads below never
        // see a file still being written.
        FsPages.await(() -> new File(output, "dir/b.txt").length() == 4
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Extracted"));
        assertEquals("alpha", read(new File(output, "a.txt")));
        assertEquals("beta", read(new File(output, "dir/b.txt")));

        // A tapped entry is extracted to the archive's temporary folder and handed back (message
        // 1); with a wrong password the page gets message 2 and is told to ask again.
        Archive archive = ArchiveFactory.open(zip.getPath(), "UTF-8", true);
        assertTrue(archive.isEncrypted());
        // checkPassword tests a password without extracting anything.
        assertFalse(archive.checkPassword("nope"));
        assertTrue(archive.checkPassword("secret"));
        // The archive is loaded before getEntry looks up the entry below.
        archive.load();
        List<Message> messages = new ArrayList<>();
        // Handler on the main looper; each message is copied because Message objects are recycled
        // once handleMessage returns.
        Handler page = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        ExtractTask task = new ExtractTask(null, main, page, archive);
        task.setEntryPath("/dir/b.txt");
        task.setEntry((ArchiveEntryFile) archive.getEntry("/dir/b.txt"));
        task.setPassword("nope");
        task.show();
        // The wrong password produces one message.
        FsPages.await(() -> messages.size() == 1);
        assertEquals(2, messages.get(0).what);
        assertTrue(task.needsPassword());
        task.setPassword("secret");
        task.show();
        FsPages.await(() -> messages.size() == 2);
        assertEquals(1, messages.get(1).what);
        // obj holds the path of the extracted copy.
        assertEquals("beta", read(new File(messages.get(1).obj.toString())));
        archive.close();
    }

    @Test
    public void sevenZipAndGzipArchivesListTheirEntriesAndExtractAFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Archives");
        dir.mkdirs();
        File sevenZ = new File(dir, "pics.7z");
        SevenZOutputFile out = new SevenZOutputFile(sevenZ);
        for (String name : new String[]{"top.txt", "album/one.txt", "album/two.txt"}) {
            // The File argument names no existing file; the entry's name comes from the second
            // argument, and setDirectory(false) makes it a file entry.
            SevenZArchiveEntry entry = out.createArchiveEntry(new File(dir, "x"), name);
            entry.setDirectory(false);
            out.putArchiveEntry(entry);
            // Each entry holds its own name as content, so an extracted file shows which entry it
            // came from.
            out.write(name.getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        out.close();

        Archive archive = ArchiveFactory.open(sevenZ.getPath(), "UTF-8", true);
        assertFalse(archive.isEncrypted());
        archive.load();
        List<String> top = new ArrayList<>();
        // album/ appears although no folder entry was written; the tree builds it from the
        // entries' paths.
        for (File f : archive.getRoot().listFiles()) {
            top.add(f.getName() + (f.isDirectory() ? "/" : ""));
        }
        assertEquals(Arrays.asList("top.txt", "album/"), top);
        // Paths inside the archive tree start with a slash.
        assertEquals("/album", archive.getEntry("/album/two.txt").getParentFile().getPath());
        assertNull(archive.getEntry("/album/three.txt"));
        File output = new File(dir, "pics");
        // Extracting /album writes its two files and returns 2; top.txt, outside that folder, is
        // not written.
        assertEquals(2, archive.extractAll(Arrays.asList("/album"), output.getPath()));
        assertEquals("album/two.txt", read(new File(output, "album/two.txt")));
        assertFalse(new File(output, "top.txt").exists());

        File gz = new File(dir, "notes.txt.gz");
        try (GZIPOutputStream gzip = new GZIPOutputStream(new FileOutputStream(gz))) {
            gzip.write("gzipped".getBytes(StandardCharsets.UTF_8));
        }
        // The gzip is opened with a null charset; its only entry takes the file name without .gz,
        // so notes.txt.gz extracts to notes.txt.
        Archive single = ArchiveFactory.open(gz.getPath(), null, true);
        single.load();
        // A null list extracts everything, here the single entry.
        assertEquals(1, single.extractAll(null, output.getPath()));
        assertEquals("gzipped", read(new File(output, "notes.txt")));
    }

    /** A 7z entry stored with no modification time is listed with the others. */
    @Test
    public void aSevenZipEntryWithoutADateIsListed() throws Exception {
        File sevenZ = new File(Environment.getExternalStorageDirectory(), "undated.7z");
        sevenZ.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            // Built with only a name, so the entry has no modification time.
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName("note.txt");
            out.putArchiveEntry(entry);
            out.write("note".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        Archive archive = ArchiveFactory.open(sevenZ.getPath(), "UTF-8", true);
        archive.load();
        assertEquals("note.txt", archive.getRoot().listFiles()[0].getName());
    }

    /** A subfolder of a zip tapped in the main window is listed with the folder icon, not as a file. */
    @Test
    public void aZipsSubfolderIsListedAsAFolderInTheMainWindow() throws Exception {
        // Maps the zip extension to its MIME type in Robolectric's MIME map, which starts with no
        // entries.
        org.robolectric.Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton())
                .addExtensionMimeTypeMapping("zip", "application/zip");
        File zip = new File(Environment.getExternalStorageDirectory(), "photos.zip");
        zip.getParentFile().mkdirs();
        // No folder entry is written for album; the window must infer it from album/one.txt.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("top.txt"));
            out.write("top".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new java.util.zip.ZipEntry("album/one.txt"));
            out.write("one".getBytes(StandardCharsets.UTF_8));
        }
        FileExplorerActivity main = CoreArchiveTest.openZip(zip);
        FsPages.awaitNames(main, "album");
        android.view.ViewGroup list = main.findViewById(com.file.android.filemanaget.R.id.grid_view);
        android.widget.ImageView icon = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row whose text is album gives up its first ImageView.
            if ("album".contentEquals(TasksFileOpsTest.findText(list.getChildAt(i)).getText())) {
                icon = TasksFileOpsTest.find(list.getChildAt(i), android.widget.ImageView.class, v -> true);
            }
        }
        // getCreatedFromResId tells which drawable resource the icon was inflated from.
        assertEquals("album's icon is the folder icon", com.file.android.filemanaget.R.drawable.format_folder,
                org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The password field of a prompt. */
    private static android.widget.EditText input(android.app.Dialog dialog) {
        // Breadth-first search from the decor view for the first EditText; throws when the dialog
        // has none.
        android.view.View view = dialog.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> queue = new java.util.ArrayDeque<>();
        queue.add(view);
        while (!queue.isEmpty()) {
            android.view.View v = queue.poll();
            if (v instanceof android.widget.EditText) {
                return (android.widget.EditText) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    queue.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no password field");
    }

    /** plain as an ".eslock" file locked with password (the layout FileDecryptor reads). */
    static void lock(File target, String plain, String password) throws Exception {
        // A new random 16-byte salt and IV for each call, so locking the same text twice gives
        // different files.
        byte[] salt = new byte[16];
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(salt);
        new java.security.SecureRandom().nextBytes(iv);
        // A 128-bit key from PBKDF2 with HMAC-SHA1 over 10000 iterations.
        byte[] key = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new javax.crypto.spec.PBEKeySpec(password.toCharArray(), salt, 10000, 128)).getEncoded();
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                new javax.crypto.spec.IvParameterSpec(iv));
        // Layout: 6 ASCII bytes, the byte 1, the 16-byte salt, the 16-byte IV and the 32-byte
        // SHA-256 of the key, so the ciphertext starts at byte 71; a 10-byte text pads to one
        // 16-byte AES block.
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write("ESLOCK".getBytes(StandardCharsets.US_ASCII));
            out.write(1);
            out.write(salt);
            out.write(iv);
            out.write(java.security.MessageDigest.getInstance("SHA-256").digest(key));
            out.write(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** Decrypt on a selected ".eslock" file asks for the password; a wrong one leaves the file locked. */
    @Test
    public void aLockedFileIsDecryptedFromTheMenuWithItsPasswordOnly() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Private");
        dir.mkdirs();
        File locked = new File(dir, "note.txt.eslock");
        lock(locked, "top secret", "pass1");
        FileExplorerActivity main = TasksFileOpsTest.open(dir);

        TasksFileOpsTest.select(main, "note.txt.eslock");
        TasksFileOpsTest.menu(main, com.file.android.filemanaget.R.id.menu_decrypt);
        // awaitDialog waits until the prompt is shown and returns it.
        PasswordPromptDialog prompt = FsPages.awaitDialog(PasswordPromptDialog.class);
        input(prompt).setText("wrong");
        TasksFileOpsTest.click(prompt, main.getString(com.file.android.filemanaget.R.string.confirm_ok));
        FsPages.await(() -> "Wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The wrong password leaves the locked file in place and writes no output.
        assertTrue(locked.isFile());
        assertFalse(new File(dir, "note.txt").exists());

        // The failed task reloads the list, which ends a selection made before it is listed again.
        FsPages.await(() -> {
            // Each round waits for the list, selects the file again if the reload ended the
            // selection, and succeeds once selection mode is on and the decrypt item is visible.
            StartPath.waitForList(main);
            if (!main.isSelectionMode()) {
                TasksFileOpsTest.select(main, "note.txt.eslock");
            }
            return main.isSelectionMode() && TasksFileOpsTest.visible(main, com.file.android.filemanaget.R.id.menu_decrypt);
        });
        TasksFileOpsTest.menu(main, com.file.android.filemanaget.R.id.menu_decrypt);
        PasswordPromptDialog second = FsPages.awaitDialog(PasswordPromptDialog.class);
        input(second).setText("pass1");
        TasksFileOpsTest.click(second, main.getString(com.file.android.filemanaget.R.string.confirm_ok));
        // Waits for both the new file and the removal of the locked one.
        FsPages.await(() -> new File(dir, "note.txt").isFile() && !locked.exists());
        assertEquals("top secret", read(new File(dir, "note.txt")));
        // The listing picks up the decrypted file under its new name.
        FsPages.awaitNames(main, "note.txt");
    }
}
