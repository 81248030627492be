/*
 * Binds one file row under a sensitive-permission group: the icon is picked automatically from the
 * child's file and the label is the file name.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.android.filemanaget.R;

import app.analysis.AnalysisData;
import app.analysis.FileIconLoader;

public class SensitivePermissionItemViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    public ImageView iconView;
    public TextView messageView;
    public AppCompatCheckBox checkBox;

    public SensitivePermissionItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        iconView = itemView.findViewById(R.id.analysis_result_sensitive_permission_item_icon_iv);
        checkBox = itemView.findViewById(R.id.analysis_result_sensitive_permission_item_right_icon_iv);
        messageView = itemView.findViewById(R.id.analysis_result_sensitive_permission_item_message_tv);
    }

    /**
     * child.file must be non-null, since its name is read for the label.
     */
    public void bindItem(AnalysisData.AnalysisChild child) {

        FileIconLoader.displayFileIconAuto(child.file, iconView);
        messageView.setText(child.file.getName());
        // The checkbox does not take clicks itself, so a tap on it goes to the row instead.
        checkBox.setClickable(false);
    }
}
