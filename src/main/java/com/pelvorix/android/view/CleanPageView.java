package com.pelvorix.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.fs.FileEntry3;
import com.file.android.filemanaget.R;

import app.analysis.DirectoryState;
import com.pelvorix.android.util.TypedMap;

/**
 * The junk cleaner's page in the main window (clean://): a header with a size and what it means,
 * the list, and an action button at the bottom.
 */
public abstract class CleanPageView extends BaseViewPage {
    protected RecyclerView list;
    protected TextView sizeView;
    protected TextView hintView;
    protected TextView actionButton;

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
        list.setLayoutManager(new LinearLayoutManager(pageContext));
        sizeView = findView(R.id.clean_size);
        hintView = findView(R.id.clean_hint);
        actionButton = findView(R.id.clean_action);
    }

    /** Opening the page starts its work. */
    @Override
    protected void loadWithParams(FileEntry3 file, TypedMap params) {
        start();
    }

    protected abstract void start();

    public RecyclerView getRecyclerView() {
        return list;
    }

    public TextView getHintView() {
        return hintView;
    }
}
