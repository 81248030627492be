/*
 * Drives the junk cleaner screen from scanning to showing and cleaning results. setupViews builds
 * resultAdapter and scanAdapter and registers the ScanCallback, so it must run before
 * startScanProgress, which starts the scanner and a 200 ms polling task that raises the shown size
 * over animationDuration. The callback marks found items checked at staggered times, and when
 * resultAdapter reports all of them checked, onScanFinished switches the list to scanAdapter,
 * plays ScanEndAnimations and turns the action button into a clean button. A click on it shows
 * cleanAdapter with the checked items, either at once or, when results are not yet shown, through
 * offsetListener once the app bar offset reaches 0.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.view.ScanResultView;
import com.file.android.filemanaget.R;

import app.analysis.CleanItem;
import app.analysis.ScanCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScanResultController extends CleanerBaseController {
    private RecyclerView recyclerView;
    /**
     * Gets 0 to 400 ms added in steps of 100 by the constructor, so the fake progress lasts 2500
     * to 2900 ms.
     */
    private int animationDuration = 2500;
    private JunkScanAdapter resultAdapter;
    private JunkCleanAdapter scanAdapter;
    private CleanResultAdapter cleanAdapter;
    private ScanResultView resultView;
    private List<CleanItem> items = new ArrayList<>();
    /**
     * Counts onItemScanned calls; each call takes the next time slot in the stagger.
     */
    private int updateCount = 0;
    private long totalSize = 0;
    private ScanCallback scanListener;
    /**
     * Once true, the polling task stops re-posting itself.
     */
    private boolean scanFinished;
    /**
     * Set in startScanProgress; both the progress task and the item stagger measure from it.
     */
    private long startTime;

    /**
     * Fires when the app bar is fully expanded (offset 0), removes itself so it acts once, then
     * swaps in cleanAdapter when any items are checked and shows the results.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            if (i == 0) {
                AppLog.logError("offset", i + " click ");
                resultView.removeListener(offsetListener);
                List<CleanItem> cleans = scanAdapter.getCheckedItems();
                if (cleans != null && cleans.size() > 0) {
                    recyclerView.setAdapter(cleanAdapter);
                    cleanAdapter.setItems(cleans);
                }
                resultView.showResults();
            }
        }
    };

    public ScanResultController(BaseActivity activity, ScanResultView resultView) {
        super(activity, resultView);
        this.resultView = resultView;
        Random random = new Random();
        animationDuration +=  random.nextInt(5) * 100;
        recyclerView = resultView.getRecyclerView();
        scanListener = new ScanCallback() {
            @Override
            public void onItemScanned(final CleanItem item) {
                // An empty adapter would divide by zero below, so 6 slots are assumed instead.
                int itemCount = resultAdapter.getItemCount();
                if (itemCount == 0) {
                    itemCount = 6;
                }
                updateCount += 1;
                // Spread the item updates over the progress animation
                int delay = (animationDuration / itemCount) * updateCount;
                int pendding = 0;
                if (System.currentTimeMillis() - startTime < delay) {
                    pendding = ((int) (delay - (System.currentTimeMillis() - startTime)));
                }
                resultView.getContentView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the update if the stopped flag is set by the time the delayed post
                        // runs.
                        if (stopped) {
                            return;
                        }
                        resultAdapter.markChecked(item);
                        // The scan is treated as finished here, when the last item gets marked,
                        // not when the scanner reports an end.
                        if (resultAdapter.allChecked()) {
                            scanFinished = true;
                            ScanResultController.this.onScanFinished();
                        }
                    }
                }, pendding);
            }

            @Override
            public void onMessage(String message) {
                resultView.showToast(message);
            }

            @Override
            public void onItemsFound(List<CleanItem> items) {
                // Each found item goes to both adapters, after which resultAdapter's list is
                // replaced with the whole batch.
                for (CleanItem item1 : items) {
                    resultAdapter.updateItem(item1);
                    scanAdapter.addItem(item1);
                }
                resultAdapter.setItems(items);
            }

            @Override
            public void onItemChanged(CleanItem item) {

            }
        };
    }

    public void setupViews() {
        scanFinished = false;
        resultAdapter = new JunkScanAdapter(activity);
        scanAdapter = new JunkCleanAdapter(activity, resultView);
        recyclerView.setAdapter(resultAdapter);
        resultView.getScanner().setScanCallback(scanListener);
        resultView.getTitleView().setGravity(Gravity.LEFT);
    }

    public void startScanProgress() {
        startTime = System.currentTimeMillis();

        // No item animator during the scan, since every row is re-bound every 200 ms by the
        // progress task.
        recyclerView.setItemAnimator(null);
        recyclerView.setClipToPadding(true);

        TextView actionButton = resultView.getActionButton();
        actionButton.setText(R.string.confirm_cancel);
        actionButton.setBackgroundResource(R.drawable.btn_80_01_selector);
        actionButton.setTextColor(activity.getThemeManager().getColor(R.color.activity_cleaner_action));

        // Cancelling stops the scanner and resets the view, then closes the cleaner inside
        // FileExplorerActivity or finishes any other activity.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultView.getScanner().stopScan();
                resultView.resetView();
                if (activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) activity).closeCleaner();
                } else {
                    activity.finish();
                }
            }
        });

        resultView.getProgressView().startProgress();

        resultView.getScanner().startScan();

        // Before animationDuration the shown size is the scanned size scaled by elapsed time; at
        // 1000 ms of 2500 with 5,000,000 scanned it shows 2,000,000. After that it shows the
        // scanned size itself. It re-posts until scanFinished, and the last run still refreshes
        // the rows.
        final Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                int time = (int) (System.currentTimeMillis() - startTime);
                if (time < animationDuration) {
                    totalSize = resultView.getScanner().getScannedSize();
                    long v = (time * totalSize / animationDuration);
                    resultView.setProgress(v);
                } else {
                    resultView.setProgress(resultView.getScanner().getScannedSize());
                }
                if (!scanFinished) {
                    resultView.refreshProgress();
                    resultView.getContentView().postDelayed(this, 200);
                }
                resultAdapter.notifyItemRangeChanged(0, resultAdapter.getItemCount());
            }
        };
        resultView.getContentView().postDelayed(progressTask, 200);
    }


    /**
     * Reached from the delayed mark-checked post; the end animation is played with no end action.
     */
    public void onScanFinished() {
        FeatureSettings.getInstance().markScanFinished();
        FeatureSettings.getInstance().setLastScanTotalSize(resultView.getScanner().getTotalSize());

        // API levels 11 to 13 get no item animator; every other level gets DefaultItemAnimator.
        if (Build.VERSION.SDK_INT < 14 && Build.VERSION.SDK_INT >= 11) {
            recyclerView.setItemAnimator(null);
        } else {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        resultView.setTotalSize(resultView.getScanner().getTotalSize());
        // From here the progress shows the selected size, not the scanned size.
        resultView.setProgress(resultView.getScanner().getSelectedSize());
        ScanEndAnimations.showEndAnimation(activity, resultView, null);
        resultView.getTitleView().setGravity(Gravity.CENTER);

        scanAdapter.expandAll();

        // Top padding is dropped before the list switches to scanAdapter.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), 0,
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setAdapter(scanAdapter);

        TextView actionButton = resultView.getActionButton();
        actionButton.setText(R.string.home_cleaner_block_clean_btn_text);
        actionButton.setTextColor(activity.getThemeManager().getColor(R.color.action_button_highlight_text));
        actionButton.setBackgroundResource(R.drawable.btn_80_02_selector);
        actionButton.setTextColor(activity.getThemeManager().getColor(R.color.white));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.getInstance().logValue("clean", "click");
                // The list's bottom edge is passed to CleanResultAdapter as the available height.
                int recyclerHeight = recyclerView.getBottom();
                cleanAdapter = new CleanResultAdapter(activity, recyclerHeight);
                List<CleanItem> items = scanAdapter.getCheckedItems();
                long size = resultView.getScanner().getSelectedSize();
                resultView.setCleanSize(size);
                // When results are already shown the adapter is swapped now; otherwise the list
                // scrolls to the top, results are made visible and offsetListener does the swap
                // once the app bar reaches offset 0.
                if (resultView.isResultShown()) {
                    recyclerView.setAdapter(cleanAdapter);
                    cleanAdapter.setItems(items);
                    resultView.showResults();
                } else {
                    recyclerView.stopScroll();
                    recyclerView.scrollToPosition(0);
                    resultView.setResultsVisible(true);
                    resultView.addListener(offsetListener);
                }
                // The selected size is recorded as cleaned, both added to the running total and
                // stored as the last clean, at click time.
                FeatureSettings.getInstance().addCleanedSize(size);
                FeatureSettings.getInstance().setLastCleanedSize(size);
                try {
                    EventReporter eventReporter = EventReporter.getInstance();
                    if (eventReporter != null) {
                        eventReporter.logValue("clean", "C_scanresult_click");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // With nothing found, the last cleaned size is set to 0 and results are shown without
        // waiting for a click, directly or through offsetListener.
        if (scanAdapter.isEmpty()) {
            FeatureSettings.getInstance().setLastCleanedSize(0L);
            if (resultView.isResultShown()) {
                resultView.showResults();
            } else {
                resultView.setResultsVisible(true);
                resultView.addListener(offsetListener);
            }
        }
        try {
            EventReporter eventReporter = EventReporter.getInstance();
            if (eventReporter != null) {
                eventReporter.logValue("clean", "C_scanresult_show");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the scanner after the base class stop, so no more scan callbacks arrive.
        resultView.getScanner().stopScan();
    }
}
