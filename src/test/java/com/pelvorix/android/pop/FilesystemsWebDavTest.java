package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.CredentialsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
