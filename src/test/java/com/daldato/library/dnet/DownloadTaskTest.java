/*
 * Runs a real DownloadTask against MockWebServer. A first run is stopped from the progress
 * callback once enough bytes are written, and a second run on the same target path must finish the
 * file. The dispatcher serves 64 KiB of seeded random bytes: whole for a plain request, or from
 * the Range start with a 206 otherwise. The recorded requests then show whether the task resumed
 * or restarted. status holds the last status seen by onComplete and starts at -1.
 */
package com.daldato.library.dnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The resumable downloader against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private final byte[] body = new byte[64 * 1024];
    private MockWebServer server;
    private int status = -1;

    @Before
    public void startServer() throws Exception {
        // Seed 7 makes the body the same in every test, so the expected bytes can be compared with
        // the file.
        new Random(7).nextBytes(body);
        server = new MockWebServer();
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Serves the file slowly, with ETag v1; a range request gets the rest under the given ETag.
     */
    private void serve(final String etag) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                if (range == null) {
                    // 8192 bytes every 20 ms spreads the 65536 bytes over eight chunks, which
                    // gives the progress callback time to stop the task partway.
                    return new MockResponse().setBody(new Buffer().write(body)).setHeader("ETag", etag)
                            .throttleBody(8192, 20, TimeUnit.MILLISECONDS);
                }
                // Every non-digit is removed, so "bytes=8192-" gives 8192 and the reply covers
                // bytes 8192-65535 of 65536.
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                return new MockResponse().setResponseCode(206).setHeader("ETag", etag)
                        .setHeader("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length)
                        .setBody(new Buffer().write(Arrays.copyOfRange(body, from, body.length)));
            }
        });
    }

    /** Runs a download of the file; with cutAt set, the task is stopped once that much is written. */
    private DownloadRequest download(final long cutAt) {
        // Every call uses the same path, so a second download finds the part the first one left
        // behind.
        File target = new File(Environment.getExternalStorageDirectory(), "Download/big.bin");
        DownloadRequest request = new DownloadRequest(server.url("/big.bin").toString(), target.getPath());
        request.totalBytes = body.length;
        Context context = RuntimeEnvironment.getApplication();
        // The one-element array lets the listener reach its own task. run() executes on this
        // thread, so download returns only after the task stops or finishes.
        final DownloadTask[] task = new DownloadTask[1];
        task[0] = new DownloadTask(context, request, new DownloadListener() {
            @Override
            public void onStart(Context c, DownloadRequest r, long offset) {
            }

            @Override
            public void onComplete(Context c, DownloadRequest r, byte[] data) {
                status = r.status;
            }

            @Override
            public void onProgress(Context c, DownloadRequest r, long offset) {
                if (cutAt > 0 && offset >= cutAt) {
                    task[0].stop();
                }
            }
        });
        task[0].run();
        return request;
    }

    @Test
    public void aCutDownloadResumesWithARangeRequest() throws Exception {
        serve("\"v1\"");
        DownloadRequest cut = download(8192);
        long written = cut.targetFile.length();
        // The cut must leave a real partial file, neither empty nor complete.
        assertTrue(written > 0 && written < body.length);

        DownloadRequest request = download(0);
        // The test expects 200 even though the answer that finished the file was a 206.
        assertEquals(200, status);
        assertArrayEquals(body, Files.readAllBytes(request.targetFile.toPath()));
        assertNull(server.takeRequest().getHeader("Range"));
        RecordedRequest resumed = server.takeRequest();
        assertEquals("bytes=" + written + "-", resumed.getHeader("Range"));
        assertEquals("\"v1\"", resumed.getHeader("If-Match"));
    }

    @Test
    public void aFileChangedOnTheServerIsFetchedAgainFromTheStart() throws Exception {
        serve("\"v1\"");
        download(8192);
        serve("\"v2\"");

        // The part already written belongs to the old file: it is dropped and the new one fetched whole.
        DownloadRequest request = download(0);
        assertEquals(200, status);
        assertArrayEquals(body, Files.readAllBytes(request.targetFile.toPath()));
        server.takeRequest();
        // The resume still carries the old ETag. The dispatcher ignores If-Match and answers under
        // v2, and the third request without Range shows the task then started over.
        assertEquals("\"v1\"", server.takeRequest().getHeader("If-Match"));
        assertNull(server.takeRequest().getHeader("Range"));
    }
}
