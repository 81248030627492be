/*
 * Holds one file grid row. The constructor looks up the icon, name, size, path and checkbox views
 * once, and bind fills them from an analysis child. The sort type passed at construction decides
 * whether the path line shows the file's modified date or its full path. The row's selected flag
 * drives both the background and the checkbox.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.AnalysisData;
import app.analysis.FileIconLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FileGridItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView sizeView;
    public TextView pathView;
    public CheckBox checkBox;
    protected String sortType;
    /**
     * Each holder owns its formatter, which renders only year, month and day.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public FileGridItemViewHolder(View itemView, String sortType) {
        super(itemView);
        this.sortType = sortType;
        // The views are found once here so that each bind only sets their contents.
        findViews();
    }

    public void findViews() {
        iconView = (ImageView) itemView.findViewById(R.id.analysis_result_file_grid_item_icon_iv);
        nameView = (TextView) itemView.findViewById(R.id.analysis_result_file_grid_item_message_tv);
        sizeView = (TextView) itemView.findViewById(R.id.analysis_result_file_grid_item_size_tv);
        pathView = (TextView) itemView.findViewById(R.id.analysis_result_file_grid_item_path_tv);
        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.analysis_result_file_grid_item_checkbox);
    }

    public void bind(AnalysisData.AnalysisChild rowItem, boolean visible) {
        // A selected row gets the pressed color as a fixed background; an unselected row gets the
        // state selector.
        itemView.setBackgroundResource(rowItem.selected ? R.color.analysis_result_file_grid_pressed_color : R.drawable.analysis_result_file_grid_item_bg_selector);

        FileIconLoader.displayFileIconAuto(rowItem.file, iconView);
        nameView.setText(rowItem.file.getName());
        long size = rowItem.file.getSize();

        // Zero or negative sizes are shown as zero.
        size = size <= 0 ? 0 : size;

        sizeView.setText(FormatUtils.formatSize(size));

        String pathStr;
        // The "newcreate" and "longtime" sorts show the modified date aligned right; any other
        // sort type, or null, shows the full path aligned left. Both branches set the gravity,
        // because recycled holders keep their previous alignment.
        if (sortType != null && (sortType.equals("newcreate")
                || sortType.equals("longtime"))) {
            pathStr = dateFormat.format(rowItem.file.getModified());
            pathView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            pathStr = rowItem.file.getFullPath();
            pathView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        pathView.setText(pathStr);

        // The checkbox is not clickable, so it only mirrors the row's selected flag; a false
        // visible hides it with GONE.
        checkBox.setClickable(false);
        checkBox.setChecked(rowItem.selected);
        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
