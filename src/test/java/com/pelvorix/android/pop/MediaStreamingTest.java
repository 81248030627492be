/*
 * Robolectric tests that open StreamingMediaPlayer with an ACTION_VIEW intent whose data is a
 * MockWebServer address. The first test answers HEAD with the size and GET with a throttled body.
 * It polls until the VideoView shadow reports START, then checks that the player reads a cache
 * file that is only partly filled. The second test answers 404 and checks that confirming the
 * error dialog finishes the activity. Each test keeps its controller in the shared field, so
 * tearDown can take the activity down before it shuts the server.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.VideoView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.StreamingMediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The streaming player caches a video from a web server and plays it once the first MiB is in. */
@RunWith(RobolectricTestRunner.class)
public class MediaStreamingTest {
    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes. At the throttled rate the download lasts 12 s, so the
     * cache is still incomplete when playback starts.
     */
    private static final int SIZE = 3 * 1024 * 1024;
    private final MockWebServer server = new MockWebServer();
    private ActivityController<StreamingMediaPlayer> player;

    @After
    public void tearDown() throws Exception {
        // The field stays null when a test fails before building the activity; only the server is
        // then shut down.
        if (player != null) {
            // Runs the normal lifecycle order so the activity releases its player and download
            // before the server goes away.
            player.pause().stop().destroy();
        }
        server.shutdown();
    }

    @Test
    public void aVideoAtAnHttpAddressPlaysFromTheCacheBeforeItIsAllDownloaded() throws Exception {
        com.zenberix.runtime.PermissionState.getInstance().setState(-1);
        StartPath.startToMain();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A HEAD request gets only the length header, so the player learns the full size
                // without a body. Every other request gets the throttled 3 MiB of zeros.
                if (request.getMethod().equals("HEAD")) {
                    return new MockResponse().setHeader("Content-Length", SIZE);
                }
                // 256 KiB a second: the whole file takes 12 seconds.
                return new MockResponse().setBody(new Buffer().write(new byte[SIZE]))
                        .throttleBody(256 * 1024, 1, TimeUnit.SECONDS);
            }
        });
        // Port 0 lets the system pick a free loopback port, so runs never clash.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(server.url("/clip.mp4").toString()), "video/mp4");
        // Asks the package manager, not the test, which activity takes an http video/mp4 view, so
        // the manifest's intent filter is checked too.
        ResolveInfo target = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0);
        assertEquals(StreamingMediaPlayer.class.getName(), target.activityInfo.name);
        player = Robolectric.buildActivity(StreamingMediaPlayer.class, view).setup();

        VideoView video = player.get().findViewById(R.id.video);
        ShadowVideoView shadow = shadowOf(video);
        File cache = new File(player.get().getCacheDir(), "downloadingMedia.dat");
        // Each poll first idles the main looper so the player's posted callbacks run, then checks
        // the VideoView's state.
        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            return shadow.getCurrentVideoState() == ShadowVideoView.START;
        }, 1500);
        // The video path must be the local cache file, not the http address, to show that playback
        // reads the cache.
        assertEquals(cache.getAbsolutePath(), shadow.getVideoPath());
        long cached = cache.length();
        // More than 1,048,576 bytes shows the first MiB was in before playback; less than SIZE
        // shows the download was still running.
        assertTrue("cached " + cached, cached > 1024 * 1024 && cached < SIZE);
    }

    @Test
    public void anAddressTheServerDoesNotHaveIsReportedAndClosesThePlayer() throws Exception {
        com.zenberix.runtime.PermissionState.getInstance().setState(-1);
        StartPath.startToMain();
        // Only one response is queued, so the player's first request gets the 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(server.url("/gone.mp4").toString()), "video/mp4");
        player = Robolectric.buildActivity(StreamingMediaPlayer.class, view).setup();

        MediaDlnaTest.waitFor(() -> {
            StartPath.idle();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns the CharSequence message into a String, and a missing message
            // into "null", so equals never sees null.
            return shown != null && player.get().getString(R.string.streaming_network_error)
                    .equals(String.valueOf(shadowOf(shown).getMessage()));
        });
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is what closes the player. The looper is idled so its click handler
        // has run before the assertion.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartPath.idle();
        assertTrue(player.get().isFinishing());
    }
}
