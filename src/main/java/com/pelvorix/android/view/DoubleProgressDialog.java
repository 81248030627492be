/*
 * Builds, entirely in code, the body of a progress dialog: source and target lines, an optional
 * prompt, a bar for the current item, an overall bar with a counter, a time-remaining line, and a
 * hidden button that opens storage settings. Reports reach progressListener on any thread and are
 * posted to the view's thread, where update recomputes the bars, the counter and the estimate. The
 * caller puts getRootView into a dialog and may pass that dialog to setCancelListener so the
 * settings button can close it. runStart is the only state carried from one update to the next.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.ProgressListener;
import app.analysis.Task;

/**
 * Content of a task progress dialog with two bars: the current item and the whole task. Also shows
 * the source and target, a prompt, the counts or sizes done, and the time remaining. Feed it
 * through progressListener from any thread.
 */
public class DoubleProgressDialog {

    private final Activity activity;
    private final LinearLayout rootView;
    private final TextView sourceView;
    private final TextView targetView;
    private final TextView promptView;
    private final LinearLayout itemPanel;
    private final TextView itemNameView;
    private final ProgressBar itemBar;
    private final LinearLayout totalPanel;
    private final ProgressBar totalBar;
    private final TextView totalTextView;
    private final TextView timeView;
    private final Button cleanerButton;
    private Dialog cancelDialog;
    /** Shows the totals as sizes (bytes) rather than as item counts. */
    private boolean showSizeAsText = true;
    /**
     * Zero means timing has not begun; the first update that qualifies stores the wall-clock
     * start, which later estimates measure from.
     */
    private long runStart = 0;

    public DoubleProgressDialog(Activity activity, String source, String target) {
        this.activity = activity;
        // 16 dp in pixels, truncated, so 32 px at density 2.0 or 42 px at 2.625.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(pad, 0, pad, 0);

        sourceView = addText(rootView);
        targetView = addText(rootView);
        // Safe to call before promptView exists, because it touches only the source and target
        // views created just above.
        setPrompts(source, target);
        promptView = addText(rootView);
        // The prompt line starts hidden until setPrompt gives it text.
        promptView.setVisibility(View.GONE);

        itemPanel = new LinearLayout(activity);
        itemPanel.setOrientation(LinearLayout.VERTICAL);
        itemNameView = addText(itemPanel);
        itemBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        itemPanel.addView(itemBar, matchWidth());
        rootView.addView(itemPanel, matchWidth());

        totalPanel = new LinearLayout(activity);
        totalPanel.setOrientation(LinearLayout.VERTICAL);
        totalBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // The overall bar stays busy-animated until a report brings a known total.
        totalBar.setIndeterminate(true);
        totalPanel.addView(totalBar, matchWidth());
        totalTextView = addText(totalPanel);
        rootView.addView(totalPanel, matchWidth());

        timeView = addText(rootView);

        cleanerButton = new Button(activity);
        cleanerButton.setText(R.string.home_cleaner_block_clean_btn_text);
        // Stays hidden until showCleaner is called.
        cleanerButton.setVisibility(View.GONE);
        cleanerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorageSettings();
            }
        });
        rootView.addView(cleanerButton, matchWidth());
    }

    private TextView addText(LinearLayout parent) {
        TextView view = new TextView(activity);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        parent.addView(view, matchWidth());
        return view;
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getRootView() {
        return rootView;
    }

    /** The dialog holding this view; the storage settings button closes it before leaving. */
    public void setCancelListener(Dialog dialog) {
        this.cancelDialog = dialog;
    }

    /** Source and target lines; a null or empty one is hidden. */
    public void setPrompts(String source, String target) {
        setLine(sourceView, source);
        setLine(targetView, target);
    }

    /** A message line under source and target (e.g. an error); null hides it. */
    public void setPrompt(String message) {
        setLine(promptView, message);
    }

    /** Replaces source and target with two message lines. */
    public void setMessages(String first, String second) {
        setLine(sourceView, first);
        setLine(targetView, second);
    }

    private static void setLine(TextView view, String text) {
        view.setText(text);
        // Null and empty text both hide the line, so one call both fills and clears it.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setItemPanelVisibility(int visibility) {
        itemPanel.setVisibility(visibility);
    }

    public void setTotalPanelVisibility(int visibility) {
        totalPanel.setVisibility(visibility);
    }

    public void setTimeRemainingVisibility(int visibility) {
        timeView.setVisibility(visibility);
    }

    public void clearTimeRemaining() {
        // Clears the text but leaves the line's visibility unchanged.
        timeView.setText(null);
    }

    public void setShowSizeAsText(boolean showSizeAsText) {
        this.showSizeAsText = showSizeAsText;
    }

    /** Stops the busy animation of both bars, e.g. once a task without totals has failed. */
    public void stopIndeterminate() {
        totalBar.setIndeterminate(false);
        itemBar.setIndeterminate(false);
    }

    /** Offers to free space, for a copy that failed for lack of it. */
    public void showCleaner() {
        cleanerButton.setVisibility(View.VISIBLE);
    }

    private void openStorageSettings() {
        try {
            // The dialog is dismissed before the settings screen opens, so it is not still showing
            // when the user comes back.
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }
            // startActivity throws if no activity handles the intent; the catch below turns that
            // into doing nothing.
            activity.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
        } catch (Exception e) {
            // no storage settings screen on this device
        }
    }

    public final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(Task task, final ProgressInfo info) {
            // Posting moves the UI work onto the view's thread whatever thread reports, and the
            // reports are applied in the order they are posted.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    update(info);
                }
            });
        }
    };

    private void update(ProgressListener.ProgressInfo info) {
        if (info == null) {
            return;
        }
        // current item
        String name = info.currentName != null ? info.currentName : info.names;
        // Falls back to names when there is no current name; if both are null or empty, the item
        // line is hidden.
        setLine(itemNameView, name);
        // Without a size for the current item the bar keeps its last state, so it is neither reset
        // nor made busy.
        if (info.currentFileSize > 0) {
            itemBar.setIndeterminate(false);
            itemBar.setMax(1000);
            // Scaled to 1000 steps and capped at full: 250 of 1000 bytes gives 250, and 1200 of
            // 1000 gives 1000 rather than overflowing the bar.
            itemBar.setProgress((int) (1000 * Math.min(1.0, (double) info.currentFileProcessed / info.currentFileSize)));
        }

        // whole task: by size when known, else by count
        boolean bySize = info.sizeKnown && info.totalSize > 0;
        // Size is used only when marked as known and positive; otherwise counts are used, so a
        // task of files with no measured size still shows progress.
        long total = bySize ? info.totalSize : info.totalCount;
        long done = bySize ? info.processedSize : info.processedCount;
        if (total > 0) {
            totalBar.setIndeterminate(false);
            totalBar.setMax(1000);
            totalBar.setProgress((int) (1000 * Math.min(1.0, (double) done / total)));
            if (bySize && showSizeAsText) {
                totalTextView.setText(FormatUtils.formatSize(done) + " / " + FormatUtils.formatSize(total));
            } else {
                // The denominator is never below the numerator: 5 done of a reported 3 shows "5 /
                // 5".
                totalTextView.setText(info.processedCount + " / " + Math.max(info.totalCount, info.processedCount));
            }
        } else {
            // With no total the bar stays busy until the report is marked finished; then it stops
            // at its last value.
            totalBar.setIndeterminate(!info.finished);
        }

        // time remaining, from the average speed since the work began
        if (info.state == 2 || done > 0) {
            // Set once and never reset here, so the same instance reused for a second task keeps
            // measuring from the first start.
            if (runStart == 0) {
                runStart = System.currentTimeMillis();
            }
            long elapsed = System.currentTimeMillis() - runStart;
            // Needs over a second of data and unfinished work; this avoids dividing by zero and
            // showing wild early guesses, and the last estimate stays on screen once the work is
            // done.
            if (total > 0 && done > 0 && elapsed > 1000 && done < total) {
                // Remaining work divided by the average rate so far: 30 of 120 done after 10 s
                // gives 90 × 10 / 30 = 30 s, shown as "00:30".
                long remainingSeconds = (long) ((total - done) * (elapsed / 1000.0) / done);
                timeView.setText(formatDuration(remainingSeconds));
            }
        }
    }

    private static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // Hours appear only when nonzero: 3725 s gives "1:02:05", while 125 s gives "02:05".
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }
}
