package com.pelvorix.android.pop;

import android.view.View;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import android.app.Dialog;
import android.os.Environment;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Waits for the main window's listings of slow (network) places. */
final class FsPages {
    private FsPages() {
    }

    /** Fresh state for a test that starts the program: no permission answer yet, an empty clipboard. */
    static void reset() {
        com.zenberix.runtime.PermissionState.getInstance().setState(-1);
        com.pelvorix.android.view.ClipboardPanel.release();
        com.pelvorix.android.view.ClipboardPanel.clearAll();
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

    /**
     * From the main window: a local file copied to a server's folder at url (which holds a.txt,
     * "hello"), a.txt copied to local storage, a rename and a delete there, each checked in the
     * server's own folder dir.
     */
    static void workOnPlace(FileExplorerActivity main, File dir, String url) throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "work");
        new File(local, "in").mkdirs();
        byte[] data = new byte[200_000];
        new java.util.Random(1).nextBytes(data);
        Files.write(new File(local, "up.bin").toPath(), data);

        TasksFileOpsTest.goTo(main, local);
        TasksFileOpsTest.select(main, "up.bin");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        main.openPath(url);
        awaitNames(main, "a.txt");
        TasksFileOpsTest.paste(main);
        await(() -> new File(dir, "up.bin").length() == data.length);
        org.junit.Assert.assertArrayEquals(data, Files.readAllBytes(new File(dir, "up.bin").toPath()));

        awaitNames(main, "up.bin");
        TasksFileOpsTest.select(main, "a.txt");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        TasksFileOpsTest.goTo(main, new File(local, "in"));
        TasksFileOpsTest.paste(main);
        await(() -> "hello".equals(TasksFileOpsTest.readQuietly(new File(local, "in/a.txt"))));

        main.openPath(url);
        awaitNames(main, "up.bin");
        TasksFileOpsTest.select(main, "up.bin");
        TasksFileOpsTest.menu(main, R.id.menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        TasksFileOpsTest.findEdit(rename.getWindow().getDecorView()).setText("renamed.bin");
        TasksFileOpsTest.click(rename, main.getString(R.string.confirm_ok));
        await(() -> new File(dir, "renamed.bin").isFile() && !new File(dir, "up.bin").exists());

        awaitNames(main, "renamed.bin");
        TasksFileOpsTest.select(main, "renamed.bin");
        TasksFileOpsTest.menu(main, R.id.menu_delete);
        TasksFileOpsTest.click(ShadowDialog.getLatestDialog(), main.getString(R.string.action_delete));
        await(() -> !new File(dir, "renamed.bin").exists());
        // The delete lists the place again; that listing is let end while the server still runs,
        // as the pages share one loader and a listing cut off by the server's stop would hold it.
        await(() -> main.findViewById(R.id.progressView).getVisibility() != View.VISIBLE
                && !StartPath.names(main).contains("renamed.bin"));
    }
}
