/*
 * Adds to the file row binding a share bar measured in tenths of a percent of the folder total.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import com.file.android.filemanaget.R;

import app.analysis.AnalysisData;
import app.analysis.DirectoryAnalysisFragment;

/**
 * A row of the folder-size tree: a file row with a bar for the entry's share of the total.
 */
public class DirGridItemViewHolder extends FileGridItemViewHolder {
    private final ProgressBar shareBar;

    public DirGridItemViewHolder(View itemView, String sortType) {
        super(itemView, sortType);
        shareBar = (ProgressBar) itemView.findViewById(R.id.analysis_result_dir_grid_item_share);
    }

    @Override
    public void bind(AnalysisData.AnalysisChild rowItem, boolean visible) {
        super.bind(rowItem, visible);
        // Only DiskItem rows carry a total; any other row gets 0, which leaves the bar empty.
        long total = rowItem instanceof DirectoryAnalysisFragment.DiskItem ? ((DirectoryAnalysisFragment.DiskItem) rowItem).totalSize : 0;
        long size = Math.max(0, rowItem.file.getSize());
        shareBar.setMax(1000);
        // For example, a size of 250 and a total of 1000 give 250, a quarter of the bar; a
        // negative size was already clamped to 0.
        shareBar.setProgress(total <= 0 ? 0 : (int) (size * 1000 / total));
    }
}
