package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;

import app.analysis.CredentialsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** WebDAV in the main window: Apache's mod_dav on loopback, behind a login. */
@RunWith(RobolectricTestRunner.class)
public class FilesystemsWebDavTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("/tmp"));
    private final LoopbackServers servers = new LoopbackServers();

    @Before
    public void reset() {
        FsPages.reset();
    }

    @After
    public void stop() throws InterruptedException {
        servers.stop();
    }

    @Test
    public void webDavAsksTheLoginThenListsCopiesRenamesAndDeletes() throws Exception {
        File root = tmp.newFolder("webdav");
        int port = servers.startWebDav(root);
        File dir = new File(root, "dav");
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(dir, "sub dir").mkdir();

        FileExplorerActivity main = StartPath.startToMain();
        main.openPath("webdav://127.0.0.1:" + port + "/dav/");
        CredentialsDialog login = FsPages.awaitDialog(CredentialsDialog.class);
        ((EditText) login.findViewById(R.id.username)).setText("davuser");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.getConfirmButton().performClick();

        assertEquals(java.util.Arrays.asList("sub dir", "a.txt"), FsPages.awaitNames(main, "a.txt"));
        String url = "webdav://davuser:secret@127.0.0.1:" + port + "/dav/";
        assertEquals(url, main.getCurrentPath());
        FsPages.workOnPlace(main, dir, url);
    }

    @Test
    public void anUploadTheServerRefusesFailsTheCopy() throws Exception {
        File root = tmp.newFolder("webdav");
        int port = servers.startWebDav(root);
        File dir = new File(root, "dav");
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        dir.setWritable(false, false); // Apache can't store the PUT: it answers 500
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "up.txt");
        Files.write(local.toPath(), "upload".getBytes(StandardCharsets.UTF_8));

        FileExplorerActivity main = StartPath.startToMain();
        TasksFileOpsTest.select(main, "up.txt");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        main.openPath("webdav://davuser:secret@127.0.0.1:" + port + "/dav/");
        FsPages.awaitNames(main, "a.txt");
        TasksFileOpsTest.paste(main);
        String failed = main.getString(R.string.task_failed_message);
        FsPages.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TaskProgressDialog
                && d.isShowing() && String.valueOf(((TaskProgressDialog) d).getTitle()).contains(failed)));
        assertFalse(new File(dir, "up.txt").exists());
    }
}
