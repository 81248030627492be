package com.pelvorix.android.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.cleaner.scandisk.ScanDiskManager;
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
 * size cleaned.
 */
public class ScanResultView extends CleanPageView implements FileView {
    private AppBarLayout appBar;
    private ScanProgressView progressView;
    private ScanResultController controller;
    private int appBarOffset;
    private long progress;
    private long cleanSize;
    private boolean cleaning;

    public ScanResultView(Context context, DirectoryState state, PageConfig config) {
        super(context, state, config);
    }

    @Override
    protected void initViews() {
        super.initViews();
        progressView = findView(R.id.clean_progress);
        appBar = findView(R.id.clean_app_bar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset) {
                appBarOffset = offset;
            }
        });
    }

    @Override
    protected void start() {
        if (controller != null) {
            return;
        }
        controller = new ScanResultController((BaseActivity) activity, this);
        controller.setupViews();
        controller.startScanProgress();
    }

    @Override
    public void onDestroy() {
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

    /** Cleans the checked items off the main thread, then shows the size cleaned. */
    public void showResults() {
        if (cleaning) {
            return;
        }
        cleaning = true;
        actionButton.setEnabled(false);
        hintView.setText(pageContext.getString(R.string.clean_cleaning, FormatUtils.formatSize(cleanSize)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long cleaned = getScanner().clean();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCleaned(cleaned);
                    }
                });
            }
        }, "Clean").start();
    }

    private void onCleaned(long cleaned) {
        sizeView.setText(FormatUtils.formatSize(cleaned));
        hintView.setText(R.string.clean_result_cleaned);
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        actionButton.setEnabled(true);
        actionButton.setText(R.string.confirm_ok);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FileExplorerActivity) activity).closeCleaner();
            }
        });
    }
}
