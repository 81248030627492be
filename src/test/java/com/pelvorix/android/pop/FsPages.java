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
            idle();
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

    /** The dialog of that type once it is shown (up to two minutes). */
    static <T extends android.app.Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            idle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " is shown");
    }

    /** Waits (up to two minutes) until the condition holds. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                idle();
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main thread's due work, and lets its clock move on so that views are laid out again. */
    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }
}
