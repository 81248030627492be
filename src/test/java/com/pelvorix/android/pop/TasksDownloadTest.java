package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.BrowserDownloaderActivity;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.analysis.Task;
import app.analysis.TaskManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The download manager: a URL typed on the download:// page ends in a file, listed, and kept. */
@RunWith(RobolectricTestRunner.class)
public class TasksDownloadTest {
    /**
     * JUnit makes a new test instance for every test, so each test gets its own server, started
     * and shut down around it.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        PermissionState.getInstance().setState(-1);
        restartTaskManager();
        // Deleting tasks.rpt after the manager is cleared leaves the next test an empty list,
        // which the first test checks through the empty message.
        new File(AppPaths.rootPath, "task/tasks.rpt").delete();
        // Port 0 lets the system choose a free port; server.url later builds URLs that carry that
        // port.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /** A new process: the manager reads its saved tasks again. */
    private static void restartTaskManager() throws Exception {
        Field instance = TaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first argument is null because the field is static. With the instance gone, the next
        // use makes a fresh manager, as in a new process.
        instance.set(null, null);
    }

    /** The app starts again (permission and consent were given, so the splash leads on) and opens the download list. */
    private static FileExplorerActivity restartedOnTheDownloadList() throws Exception {
        restartTaskManager();
        // The splash moves on after a delay, so the main looper is idled for two seconds before
        // StartPath.next takes the main window it started.
        NewSplashActivity splash = StartPath.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FileExplorerActivity again = (FileExplorerActivity) StartPath.next(splash);
        again.openPath("download://");
        StartPath.idle();
        return again;
    }

    @Test
    public void downloadEndsInTheFileListedAndRestoredAfterARestart() throws Exception {
        // Only one answer is queued, so the single download request gets this body.
        server.enqueue(new MockResponse().setBody("report body"));
        FileExplorerActivity main = StartPath.startToMain();
        main.openPath("download://");
        StartPath.idle();
        // The empty view shows the no-task message, which shows the list starts clean.
        assertEquals(main.getString(R.string.no_download_task_found_message),
                ((TextView) main.findViewById(android.R.id.empty)).getText().toString());

        TasksFileOpsTest.menu(main, R.id.menu_new);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.download_location)).setText(server.url("/files/report.txt").toString());
        // click looks up a shown button by its label, so the label must equal the resource text
        // exactly.
        TasksFileOpsTest.click(dialog, main.getString(R.string.download_now));

        // The file is named after the URL's last path segment, report.txt, and lands in the app's
        // download path.
        File saved = new File(AppSettings.getInstance().getDownloadPath(), "report.txt");
        TasksFileOpsTest.waitFor(() -> "report body".equals(TasksFileOpsTest.readQuietly(saved)));
        // The row's status button changes to the open label once the download has finished.
        TasksFileOpsTest.waitFor(() -> rowShows(main, "report.txt", main.getString(R.string.action_open)));

        // After the restart the row must still show open, which means the finished task came back
        // from what was saved.
        FileExplorerActivity again = restartedOnTheDownloadList();
        assertTrue(rowShows(again, "report.txt", again.getString(R.string.action_open)));
    }

    @Test
    public void namedDownloadAndAFailedOneThatIsStartedAgain() throws Exception {
        // Queued in order: the first request gets a 404 and the retry gets the body.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("second try"));
        FileExplorerActivity main = StartPath.startToMain();
        main.openPath("download://");
        StartPath.idle();
        TasksFileOpsTest.menu(main, R.id.menu_new);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.download_location)).setText("mailto:x@y");
        ((EditText) dialog.findViewById(R.id.download_name)).setText("mine.txt");
        TasksFileOpsTest.click(dialog, main.getString(R.string.download_now));
        // Only web and ftp addresses are taken.
        assertEquals(main.getString(R.string.url_invalid), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so the same dialog takes the second address.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.download_location)).setText(server.url("/x").toString());
        // download_name still holds mine.txt, so the task and the file take that name rather than
        // one from /x.
        TasksFileOpsTest.click(dialog, main.getString(R.string.download_now));
        String start = main.getString(R.string.action_start);
        // The 404 leaves the row showing the start label, which is how a failed task is shown.
        TasksFileOpsTest.waitFor(() -> rowShows(main, "mine.txt", start));

        // The failed row's button starts it again.
        View row = row(main, "mine.txt");
        // Tapping task_item_status_ll sends a second request, and that request gets the second
        // queued body.
        row.findViewById(R.id.task_item_status_ll).performClick();
        File saved = new File(AppSettings.getInstance().getDownloadPath(), "mine.txt");
        TasksFileOpsTest.waitFor(() -> "second try".equals(TasksFileOpsTest.readQuietly(saved)));
    }

    /**
     * A browser hands on a link to big.txt whose first answer trickles in; "Download now" shows its
     * progress dialog, where it is cancelled part way. The second answer is the whole body, as a
     * server that ignores Range sends it.
     */
    private FileExplorerActivity cancelledPartWay(String body) throws Exception {
        // throttleBody sends 1024 bytes every 100 ms, so the 262144-byte body takes about 25.6
        // seconds, and the cancel lands long before the end.
        server.enqueue(new MockResponse().setBody(body).throttleBody(1024, 100, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody(body));
        FileExplorerActivity main = StartPath.startToMain();
        Robolectric.buildActivity(BrowserDownloaderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/files/big.txt").toString()))).setup();
        // The first ListView under the chooser dialog's decor view is found by type, and the item
        // at position 0 is clicked.
        TasksFileOpsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, l -> true)
                .performItemClick(null, 0, 0);
        TaskProgressDialog progress = FsPages.awaitDialog(TaskProgressDialog.class);
        File saved = new File(AppSettings.getInstance().getDownloadPath(), "big.txt");
        // Cancelling only after some bytes are on disk leaves a partial file behind, which the
        // tests then start again.
        TasksFileOpsTest.waitFor(() -> saved.length() > 0);
        TasksFileOpsTest.click(progress, main.getString(R.string.confirm_cancel));
        // Start is tapped once the cancelled run has let go of its connection.
        TasksFileOpsTest.waitFor(Task::isIdle);
        return main;
    }

    @Test
    public void aDownloadCancelledInItsProgressDialogRunsAgainFromTheListsStartButton() throws Exception {
        // 16 characters repeated 16 × 1024 times give 262144 bytes, so the throttled first answer
        // is still running when it is cancelled.
        String body = "0123456789abcdef".repeat(16 * 1024);
        FileExplorerActivity main = cancelledPartWay(body);
        main.openPath("download://");
        StartPath.idle();
        TasksFileOpsTest.waitFor(() -> rowShows(main, "big.txt", main.getString(R.string.action_start)));
        // The second queued answer carries the whole body, so the finished file must equal body,
        // not the partial bytes followed by the full body.
        row(main, "big.txt").findViewById(R.id.task_item_status_ll).performClick();
        TasksFileOpsTest.waitFor(() -> rowShows(main, "big.txt", main.getString(R.string.action_open)));
        assertEquals(body, TasksFileOpsTest.read(new File(AppSettings.getInstance().getDownloadPath(), "big.txt")));
    }

    @Test
    public void aDownloadResumedAfterARestartFromAServerThatIgnoresRangeKeepsItsOwnName() throws Exception {
        String body = "0123456789abcdef".repeat(16 * 1024);
        cancelledPartWay(body);
        // The app starts again, and the listed download is started from its partial file.
        FileExplorerActivity again = restartedOnTheDownloadList();
        TasksFileOpsTest.waitFor(() -> rowShows(again, "big.txt", again.getString(R.string.action_start)));
        row(again, "big.txt").findViewById(R.id.task_item_status_ll).performClick();
        // Two requests in all are expected, the throttled one and the resumed one. Task.isIdle
        // also waits for the resumed run to end.
        TasksFileOpsTest.waitFor(() -> server.getRequestCount() == 2 && Task.isIdle());
        // The first recorded request is dropped; the second one, the resume, must carry a Range
        // header.
        server.takeRequest();
        assertNotNull(server.takeRequest().getHeader("Range"));
        File saved = new File(AppSettings.getInstance().getDownloadPath(), "big.txt");
        // The resume must write to big.txt itself; a numbered copy would mean the partial file was
        // treated as a name clash.
        assertFalse("saved as a numbered copy", new File(saved.getParentFile(), "big (1).txt").exists());
        // The server sends the whole body without honouring Range, so the file must end up equal
        // to body and not the partial bytes plus body.
        assertEquals(body, TasksFileOpsTest.read(saved));
    }

    private static View row(FileExplorerActivity main, String title) {
        android.view.ViewGroup list = main.findViewById(R.id.grid_view);
        // Only the children attached to the grid are searched, so a row outside them is not found,
        // and null is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The title must be shown, so a hidden TextView with the same text does not match.
            if (TasksFileOpsTest.find(row, TextView.class, t -> t.isShown() && title.contentEquals(t.getText())) != null) {
                return row;
            }
        }
        return null;
    }

    /** Whether a row shows the title and, on its status button, that label. */
    private static boolean rowShows(FileExplorerActivity main, String title, String status) {
        View row = row(main, title);
        if (row == null) {
            return false;
        }
        TextView label = row.findViewById(R.id.task_item_status_tv);
        // A matching row without the status label fails the test rather than counting as false.
        assertNotNull(label);
        return status.contentEquals(label.getText());
    }
}
