/*
 * Helpers that drive a Robolectric test through the app's start sequence and then read and tap the
 * main window's list. launch builds the splash activity, answerPermission clicks the explanation
 * dialog and feeds a permission result back, and next builds the activity an earlier one started,
 * so the steps must run in that order on the same splash. After each step the main looper is idled
 * so that posted work runs before the caller checks anything. names and tap both identify a row by
 * the first TextView text inside each RecyclerView child.
 */
package com.pelvorix.android.pop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the program's own start path as a user does, under Robolectric. */
final class StartPath {
    /**
     * Both storage permissions; answerPermission grants or denies the whole pair and sends one
     * result for each entry.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static helpers only; no instances.
     */
    private StartPath() {
    }

    /** The launcher activity, started; it shows the storage permission explanation. */
    static NewSplashActivity launch() {
        // setup() runs create, start, resume and the first layout; answerPermission later reads
        // back the dialog the splash shows, through ShadowDialog.
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        // Runs work the splash posted to the main looper, such as showing its dialog, before the
        // caller looks at it.
        idle();
        return splash;
    }

    /** Taps the explanation's grant button, then answers the system prompt. */
    static void answerPermission(Activity splash, boolean grant) {
        // Assumes the latest dialog is the explanation; if another dialog opened after launch, the
        // grant view lookup returns null and the click throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewById(R.id.txt_grant).performClick();
        // Both entries of the result array carry the same answer, matching the two permissions in
        // STORAGE.
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            // The shadow application's permission state is set before the callback, so a
            // permission check the splash makes inside onRequestPermissionsResult sees the same
            // answer.
            shadowOf(splash.getApplication()).grantPermissions(STORAGE);
        } else {
            shadowOf(splash.getApplication()).denyPermissions(STORAGE);
        }
        // No system prompt appears under Robolectric, so the result is delivered directly, with
        // 100 passed as the request code.
        splash.onRequestPermissionsResult(100, STORAGE, new int[]{result, result});
        idle();
    }

    /** From the launcher to the main window: permission granted, consent agreed, guide passed on a first launch. */
    static FileExplorerActivity startToMain() {
        NewSplashActivity splash = launch();
        answerPermission(splash, true);
        // After the grant the splash starts the consent screen, which next builds from the intent
        // the splash recorded.
        Activity consent = next(splash);
        consent.findViewById(R.id.btn_agree).performClick();
        // Moves the main looper clock on by two seconds so delayed work after consent runs; the
        // next intent is read from the splash again, not from the consent screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity shown = next(splash);
        if (!(shown instanceof FileExplorerActivity)) {
            // The first launch shows the guide, whose start button leads on.
            findButton(shown.getWindow().getDecorView()).performClick();
            // The guide, not the splash, starts the main window, so its intent is read from shown.
            shown = next(shown);
        }
        FileExplorerActivity main = (FileExplorerActivity) shown;
        // Returning before the listing ends would give names() an empty or stale list.
        waitForList(main);
        return main;
    }

    /** Starts the activity that from asked for last. */
    static Activity next(Activity from) {
        // Consumes the most recent intent started from from; if none was started, this is null and
        // getComponent throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // Passing the intent makes it the new activity's getIntent(), so its extras reach it.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class missing from the test classpath fails the test, so callers need not declare
            // the checked exception.
            throw new AssertionError(e);
        }
    }

    /** Lets the page's background listing finish. */
    static void waitForList(FileExplorerActivity main) {
        // Polls up to 250 times with a 20 ms sleep, about five seconds in all; the sleep gives
        // work outside the main looper time to post its result, which idle alone would not wait
        // for.
        for (int i = 0; i < 250; i++) {
            idle();
            View progress = main.findViewById(R.id.progressView);
            // A missing progress view keeps the loop waiting; only a present view that is not
            // visible ends it.
            if (progress != null && progress.getVisibility() != View.VISIBLE) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the folder was not listed");
    }

    /** The names the main window lists, in order. */
    static List<String> names(FileExplorerActivity main) {
        // Only rows the RecyclerView has laid out are its children, so rows scrolled out of view
        // are not in the result.
        RecyclerView list = main.findViewById(R.id.grid_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row with no TextView adds null to the list.
            names.add(text(list.getChildAt(i)));
        }
        return names;
    }

    /** Taps the listed row with that name. */
    static void tap(FileExplorerActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.grid_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first row whose text equals name is tapped; name must not be null, since equals
            // is called on it.
            if (name.equals(text(list.getChildAt(i)))) {
                list.getChildAt(i).performClick();
                // Runs work the click posted, such as starting a listing or an activity; a
                // folder's listing still needs waitForList afterwards.
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Runs the tasks that are due now on the main looper; work scheduled for later needs idleFor
     * instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the text of the first TextView under v, or null when there
     * is none.
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first walk as text, so startToMain clicks whichever Button comes first in the
     * guide's view tree.
     */
    private static Button findButton(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
