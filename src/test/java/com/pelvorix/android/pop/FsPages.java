package com.pelvorix.android.pop;

import android.view.View;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.util.List;

/** Waits for the main window's listings of slow (network) places. */
final class FsPages {
    private FsPages() {
    }

    /** The names listed once the listing is done and shows name (up to two minutes). */
    static List<String> awaitNames(FileExplorerActivity main, String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        List<String> names = null;
        while (System.currentTimeMillis() < end) {
            StartPath.idle();
            View progress = main.findViewById(R.id.progressView);
            if (progress == null || progress.getVisibility() != View.VISIBLE) {
                names = StartPath.names(main);
                if (names.contains(name)) {
                    return names;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(name + " is not listed; the list shows " + names);
    }
}
