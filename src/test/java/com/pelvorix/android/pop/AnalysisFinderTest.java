package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionState;

import app.analysis.FinderFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The finder: on finder:// the floating button opens the filter, whose choices (size, time,
 * system files) list the storage's files that match.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisFinderTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void makeFiles() throws Exception {
        AnalysisMonitorTest.newProcess();
        PermissionState.getInstance().setState(-1);
        // The static instance field is cleared by reflection, so a filter kept from an earlier
        // test in this JVM is not reused with its earlier choices.
        Field instance = FinderFilter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        File root = Environment.getExternalStorageDirectory();
        long now = System.currentTimeMillis();
        // beach.jpg is 2 MB and a day old, so it passes "1-10M" and "Last week". icon.jpg is only
        // 100 KB and song.mp3 is 40 days old. cover.jpg sits under Android/data, which "Leave out
        // system files" drops but "Only media files" keeps.
        file(new File(root, "Pictures/beach.jpg"), 2L << 20, now - DAY);
        file(new File(root, "Pictures/icon.jpg"), 100 << 10, now - DAY);
        file(new File(root, "Music/song.mp3"), 3L << 20, now - 40 * DAY);
        file(new File(root, "Documents/report.pdf"), 3L << 20, now - 2 * DAY);
        file(new File(root, "Documents/notes.bin"), 3L << 20, now - 2 * DAY);
        file(new File(root, "Android/data/com.example.notes/files/cover.jpg"), 2L << 20, now - DAY);
    }

    /**
     * Makes any missing parent folders, then sets the file's length and modification time.
     */
    private static void file(File file, long size, long modified) throws IOException {
        file.getParentFile().mkdirs();
        AnalysisPageTest.sized(file, size, modified);
    }

    /** Taps the filter's choice that shows that text. */
    private static void choose(View popup, String text) {
        // find returns null when no shown TextView has exactly this text, which is turned into a
        // failure that names the choice.
        View choice = find(popup, text);
        if (choice == null) {
            throw new AssertionError(text + " is not offered");
        }
        choice.performClick();
        StartPath.idle();
    }

    /**
     * Depth-first search that checks the view itself, then each child in order, and returns the
     * first TextView whose whole text equals the given one. It returns null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** On finder://, the filter opened by the floating button, with those choices made and OK tapped. */
    private static FileExplorerActivity find(String... choices) {
        // The other find overload, which takes choice strings instead of a view and text, and
        // drives the whole filter.
        final FileExplorerActivity main = StartPath.startToMain();
        main.openPath("finder://");
        StartPath.waitForList(main);
        main.findViewById(R.id.finder_floating_button).performClick();
        // The popup is taken as Robolectric's latest popup window, so it must be the one the
        // floating button just opened.
        final View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The choices may not be in the popup's view tree right after the click, so this waits for
        // one known choice first.
        AnalysisMonitorTest.await("the filter's choices are shown", () -> find(popup, "1-10M") != null);
        for (String choice : choices) {
            choose(popup, choice);
        }
        popup.findViewById(R.id.finder_bottom_ok_tv).performClick();
        // The list is read again on each poll, and an empty result is not accepted as the answer.
        AnalysisMonitorTest.await("the matching files are listed", () -> {
            StartPath.waitForList(main);
            return !StartPath.names(main).isEmpty();
        });
        return main;
    }

    @Test
    public void theFilterListsTheFilesOfItsSizeAndTimeOutsideTheSystemFolders() {
        FileExplorerActivity main = find("1-10M", "Last week", "Leave out system files");
        // The exact order is asserted.
        assertEquals(Arrays.asList("beach.jpg", "report.pdf"), StartPath.names(main));
    }

    @Test
    public void onlyMediaFilesLeavesOutDocuments() {
        FileExplorerActivity main = find("1-10M", "Only media files");
        assertEquals(Arrays.asList("beach.jpg", "cover.jpg", "song.mp3"), StartPath.names(main));
    }
}
