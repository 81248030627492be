/*
 * Runs the junk cleaner page. start creates one ScanResultController, which drives the scan and
 * writes into the size, hint and progress views exposed here. Cleaning runs on a worker thread
 * while CleanResultPresenter steps through the list. showResult does nothing until both the
 * cleaned size has arrived and onCleanFinished has been called. It then shows the result and turns
 * the action button into OK, which closes the cleaner. The app bar offset is tracked so callers
 * can tell whether the header is fully open.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.cleaner.scandisk.ScanDiskManager;
import com.pelvorix.android.pop.app.cleaner.CleanResultPresenter;
import com.pelvorix.android.pop.app.cleaner.ScanResultController;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ScanProgressView;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.DirectoryState;

/**
 * The junk cleaner (clean://): ScanResultController runs the scan into it and lists the groups;
 * the action button's clean comes to showResults, which cleans the checked items and shows the
 * size cleaned and the result cards.
 */
public class ScanResultView extends CleanPageView implements FileView {
    private ScanResultController controller;
    private CleanResultPresenter presenter;
    /**
     * Latest offset reported by the app bar; 0 means fully expanded.
     */
    private int appBarOffset;
    private long progress;
    /**
     * Stays at minus one until the cleaning thread reports, so showResult can tell the clean is
     * still running. A clean of 0 bytes still counts as done.
     */
    private long cleaned = -1;
    /**
     * Set by onCleanFinished; showResult needs it together with cleaned.
     */
    private boolean listRunThrough;

    public ScanResultView(Context context, DirectoryState state, PageConfig config) {
        super(context, state, config);
    }

    @Override
    protected void initViews() {
        super.initViews();
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset) {
                appBarOffset = offset;
            }
        });
    }

    @Override
    protected void start() {
        // A second call keeps the running scan instead of creating another controller.
        if (controller != null) {
            return;
        }
        controller = new ScanResultController((BaseActivity) activity, this);
        controller.setupViews();
        controller.startScanProgress();
    }

    @Override
    public void onDestroy() {
        // Stops the controller before the base teardown; it is null when the page closed before
        // start ran.
        if (controller != null) {
            controller.onStop();
        }
        super.onDestroy();
    }

    public ScanDiskManager getScanner() {
        return ScanDiskManager.getInstance();
    }

    @Override
    public ScanDiskManager getResult() {
        return getScanner();
    }

    @Override
    public void updateSummary(long selectedSize) {
        setProgress(selectedSize);
        refreshProgress();
    }

    public TextView getTitleView() {
        return sizeView;
    }

    public TextView getActionButton() {
        return actionButton;
    }

    public ScanProgressView getProgressView() {
        return progressView;
    }

    public void setProgress(long value) {
        // Kept so that refreshProgress can write this value again after something else has changed
        // sizeView.
        progress = value;
        sizeView.setText(FormatUtils.formatSize(value));
    }

    /** The header tells what the scan is at. */
    public void refreshProgress() {
        sizeView.setText(FormatUtils.formatSize(progress));
    }

    public void setTotalSize(long total) {
        hintView.setText(pageContext.getString(R.string.clean_junk_found, FormatUtils.formatSize(total)));
    }

    public void setCleanSize(long size) {
        cleanSize = size;
    }

    public void showToast(String message) {
        Toaster.showText(pageContext, message, Toast.LENGTH_SHORT);
    }

    public void addListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBar.addOnOffsetChangedListener(listener);
    }

    public void removeListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBar.removeOnOffsetChangedListener(listener);
    }

    /** The header stands open above the list. */
    public boolean isResultShown() {
        // AppBarLayout reports 0 when fully expanded and negative offsets as it collapses, so any
        // collapse at all counts as not shown.
        return appBarOffset == 0;
    }

    public void setResultsVisible(boolean visible) {
        appBar.setExpanded(visible, true);
    }

    /** The scan is given up: the header shows no size. */
    public void resetView() {
        progressView.finishProgress();
        sizeView.setText("");
        hintView.setText("");
    }

    /**
     * Cleans the checked items off the main thread while CleanResultPresenter runs the list
     * through; once both are done the size cleaned and the result cards show.
     */
    public void showResults() {
        // Once the presenter is set, any further clean request is ignored, whether the first is
        // still running or already done.
        if (presenter != null) {
            return;
        }
        presenter = new CleanResultPresenter((BaseActivity) activity, this);
        hintView.setText(pageContext.getString(R.string.clean_cleaning, FormatUtils.formatSize(cleanSize)));
        // clean runs off the main thread. Its result is posted through handler, so cleaned and the
        // views are set on the handler's thread, not on the worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long size = getScanner().clean();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cleaned = size;
                        showResult();
                    }
                });
            }
        }, "Clean").start();
        // These run while the clean is still going; the list steps don't wait for it.
        presenter.prepareList();
        presenter.scrollThroughList();
    }

    @Override
    public void onCleanFinished() {
        listRunThrough = true;
    }

    @Override
    public void showResult() {
        // Returns until both halves are in. For example, if the clean ends first with 2048 bytes,
        // cleaned is 2048 but listRunThrough is still false, so nothing shows yet.
        if (!listRunThrough || cleaned < 0) {
            return;
        }
        showCleanedSize(cleaned);
        hintView.setText(R.string.clean_result_cleaned);
        presenter.showCards();
        setResultMode(false);
        actionButton.setText(R.string.confirm_ok);
        // From here the button closes the cleaner instead of cleaning.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FileExplorerActivity) activity).closeCleaner();
            }
        });
    }
}
