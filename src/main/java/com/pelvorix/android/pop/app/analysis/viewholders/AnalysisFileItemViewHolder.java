/*
 * Binds one analysis result row as a grid item, reusing the icon, name, size, path and checkbox
 * views that the parent grid holder looks up. Unlike the parent's bind, it turns the checkbox into
 * a non-clickable settings icon and shows the item's package name in the path line.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.AnalysisData;
import app.analysis.DecoratedFileItem;
import app.analysis.FileIconLoader;

public class AnalysisFileItemViewHolder extends FileGridItemViewHolder {
    private Context context;

    public AnalysisFileItemViewHolder(Context context, View itemView, String sortType) {
        super(itemView, sortType);
        this.context = context;
    }

    public void bind(AnalysisData.AnalysisChild rowItem) {
        // The cast requires every row bound here to carry a DecoratedFileItem; any other file type
        // throws ClassCastException.
        DecoratedFileItem decoratedFileItem = (DecoratedFileItem) rowItem.file;

        itemView.setBackgroundResource(R.drawable.analysis_result_file_grid_item_bg_selector);

        checkBox.setClickable(false);
        checkBox.setButtonDrawable(R.drawable.icon_analysis_setting);

        FileIconLoader.displayFileIconAuto(decoratedFileItem, iconView);
        nameView.setText(decoratedFileItem.getName());
        long size = decoratedFileItem.getSize();

        // Under the "internal_storage" sort type the item's total size replaces its plain size.
        if (sortType.equals("internal_storage")) {
            size = decoratedFileItem.getTotalSize();
        }
        // Negative sizes are shown as zero.
        size = size < 0 ? 0 : size;
        sizeView.setText(FormatUtils.formatSize(size));

        pathView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        pathView.setText(decoratedFileItem.getPackageName());
    }
}
