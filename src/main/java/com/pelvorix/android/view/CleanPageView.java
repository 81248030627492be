/*
 * Builds an abstract page whose subclasses supply start, onCleanFinished and showResult. This
 * class inflates the clean_page layout, binds its views in initViews and hands them to whatever
 * drives the clean run. Opening the page calls start, whatever file or params it is given. The
 * view fields stay null until initViews has run, so every view method here needs it to have run
 * first.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.app.log.MyLinearLayoutManager;
import com.pelvorix.android.ui.view.ScanProgressView;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.DirectoryState;

/**
 * The junk cleaner's page in the main window (clean://): a folding header with a spinner, a size
 * and what it means, the list, and an action button at the bottom. While the list is cleaned the
 * page is in result mode: no action button, the size cleaned counting down.
 */
public abstract class CleanPageView extends BaseViewPage {
    protected RecyclerView list;
    protected AppBarLayout appBar;
    protected ScanProgressView progressView;
    protected TextView sizeView;
    protected TextView hintView;
    protected TextView actionButton;
    /**
     * Only read back through getCleanedSize; nothing in this class assigns it, so it stays 0
     * unless a subclass sets it.
     */
    protected long cleanSize;

    public CleanPageView(Context context, DirectoryState state, PageConfig config) {
        super(context, state, config);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clean_page;
    }

    @Override
    protected void initViews() {
        list = findView(R.id.clean_list);
        // The list must get a MyLinearLayoutManager here, because getListLayoutManager casts to
        // that type and would throw if another manager were set later.
        list.setLayoutManager(new MyLinearLayoutManager(pageContext, LinearLayoutManager.VERTICAL, false));
        appBar = findView(R.id.clean_app_bar);
        progressView = findView(R.id.clean_progress);
        sizeView = findView(R.id.end_mem_text);
        hintView = findView(R.id.end_desc_text);
        actionButton = findView(R.id.clean_action);
    }

    /** Opening the page starts its work. */
    @Override
    protected void loadWithParams(FileSystemEntry file, TypedMap params) {
        // The file and params are ignored; each subclass decides in start what opening the page
        // does.
        start();
    }

    protected abstract void start();

    public RecyclerView getRecyclerView() {
        return list;
    }

    public MyLinearLayoutManager getListLayoutManager() {
        // This cast holds only while the manager set in initViews is still in place.
        return (MyLinearLayoutManager) list.getLayoutManager();
    }

    public TextView getHintView() {
        return hintView;
    }

    public View getContainer() {
        return rootView;
    }

    public void setResultMode(boolean resultMode) {
        // GONE, not INVISIBLE, so in result mode the button also gives up its space in the layout.
        actionButton.setVisibility(resultMode ? View.GONE : View.VISIBLE);
    }

    public void setHeaderVisible(boolean visible) {
        // Hiding the progress view also makes the Animatable from getProgressAnimation report that
        // it is not running.
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The list starts its clean run from the top. */
    public void prepareCleanList() {
        // The scroll is stopped first so a fling already in progress cannot move the list away
        // after the jump to position 0.
        list.stopScroll();
        list.scrollToPosition(0);
    }

    /** The spinner that turns while the list is cleaned. */
    public Animatable getProgressAnimation() {
        // A new wrapper is made on each call, but every wrapper drives the same progressView, so
        // they all control one spinner.
        return new Animatable() {
            @Override
            public void start() {
                progressView.startProgress();
            }

            @Override
            public void stop() {
                progressView.finishProgress();
            }

            @Override
            public boolean isRunning() {
                // Running is judged by whether the view is visible, not by whether start or stop
                // was called last.
                return progressView.getVisibility() == View.VISIBLE;
            }
        };
    }

    public Header getHeaderView() {
        // Header holds no state and acts on the outer appBar, so a fresh instance on each call
        // behaves the same as a kept one.
        return new Header();
    }

    /** The size being cleaned. */
    public long getCleanedSize() {
        return cleanSize;
    }

    public void showCleanedSize(long size) {
        // FormatUtils turns the byte count into readable text; the value is only displayed here
        // and is not stored in cleanSize.
        sizeView.setText(FormatUtils.formatSize(size));
    }

    /** The list has run through: the clean's result may be shown. */
    public abstract void onCleanFinished();

    public abstract void showResult();

    /** The page's header, which folds away while the list is cleaned. */
    public class Header {
        public void collapse() {
            // The second argument animates the fold; passing false would snap the header shut at
            // once.
            appBar.setExpanded(false, true);
        }
    }
}
