/*
 * Base holder for the analysis list: each subclass supplies bind(ListItem, Context), and these
 * shared helpers show optional text, file thumbnails and a loading spinner.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.FileIconLoader;
import app.analysis.ListItem;

public abstract class BaseAnalysisViewHolder extends RecyclerView.ViewHolder {
    public BaseAnalysisViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ListItem listItem, Context context);

    /**
     * Null or empty text sets the view to GONE so it takes no layout space; otherwise it is made
     * visible before the text is set.
     */
    public void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    protected void loadThumbnail(FileSystemEntry item, ImageView iv) {
        FileIconLoader.displayFileIconAuto(item, iv);
    }

    /**
     * The spinner is looked up by id on each call; layouts without it are left untouched, so every
     * subclass can call these helpers.
     */
    protected void showLoading() {
        ProgressBar loadingView = (ProgressBar) itemView.findViewById(R.id.analysis_loadingview);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        ProgressBar loadingView = (ProgressBar) itemView.findViewById(R.id.analysis_loadingview);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
