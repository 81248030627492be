/*
 * Binds one sensitive-permission group row whose description area expands and collapses along with
 * an arrow icon, and opens a detail dialog when that area is tapped. bindGroup fills the header
 * and applies the expanded state. showDetailDialog builds its dialog lazily from the context given
 * to the constructor and refills it on each tap. hideDescription collapses the area directly.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

import app.analysis.SensitivePermissionAnalysis;

public class SensitivePermissionGroupViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    public ImageView iconView;
    public ImageView rightIconView;
    public TextView nameView;
    public View descContainer;
    public TextView descriptionView;
    public TextView moreDescriptionView;
    /**
     * Created on the first detail request and reused for every later one, together with the four
     * text views below that point into it.
     */
    private BaseDialog detailDialog;
    private TextView permissionNameView;
    private TextView customDescriptionView;
    private TextView descriptionDetailView;
    private TextView levelView;
    public SensitivePermissionGroupViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        iconView = itemView.findViewById(R.id.analysis_result_sensitive_permission_group_icon_iv);
        rightIconView = itemView.findViewById(R.id.analysis_result_sensitive_permission_group_right_icon_iv);
        nameView = itemView.findViewById(R.id.analysis_result_sensitive_permission_group_name_tv);
        descContainer = itemView.findViewById(R.id.analysis_result_sensitive_permission_group_des_ll);
        descriptionView = itemView.findViewById(R.id.analysis_result_sensitive_permission_group_des_tv);
        moreDescriptionView = itemView.findViewById(R.id.analysis_result_sensitive_permission_group_des_more_tv);
    }

    public void bindGroup(final SensitivePermissionAnalysis.AnalysisItem item,  boolean expand) {
        // A group without a permission shows its own name, a blank description and the default
        // safety icon; clearing the description keeps a recycled row's old text from showing.
        if (item.permission != null) {
            nameView.setText(item.permission.groupName);
            iconView.setImageResource(item.permission.iconResId);
            descriptionView.setText(item.permission.description);
        } else {
            nameView.setText(item.name);
            descriptionView.setText("");
            iconView.setImageResource(R.drawable.icon_sensitive_permissions_safety);
        }

        // expand sets both the description visibility and the arrow: a collapsed row shows a down
        // arrow, an expanded row an up arrow.
        if (!expand) {
            descContainer.setVisibility(View.GONE);
            rightIconView.setImageResource(R.drawable.icon_downarrow);
        } else {
            descContainer.setVisibility(View.VISIBLE);
            rightIconView.setImageResource(R.drawable.icon_uparrow);
        }

        // The listener is replaced on every bind so a recycled holder opens the dialog for the
        // item it now shows, not for an earlier one.
        descContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(item);
            }
        });

    }

    /**
     * The dialog and its text views are built once per holder and then reused. Further down,
     * item.permission is read, so items that carry no permission return early.
     */
    private void showDetailDialog(SensitivePermissionAnalysis.AnalysisItem item) {
        if (item == null || item.permission == null) {
            return;
        }

        if (detailDialog == null) {
            detailDialog = new BaseDialog(context);
            detailDialog.setTitle(R.string.analysis_permission_dialog_title);
            detailDialog.setContentView(R.layout.dialog_analysis_sensitive_permission_info);
            permissionNameView = detailDialog.findViewById(R.id.dialog_analysis_sensitive_permisssion_name_tv);
            customDescriptionView = detailDialog.findViewById(R.id.dialog_analysis_sensitive_permisssion_cus_des_tv);
            descriptionDetailView = detailDialog.findViewById(R.id.dialog_analysis_sensitive_permisssion_des_tv);
            levelView = detailDialog.findViewById(R.id.dialog_analysis_sensitive_permisssion_level_tv);
            detailDialog.hideAllButtons();
        }

        // The texts are set on every call because the single dialog is shared by whichever item is
        // tapped.
        permissionNameView.setText(item.name);
        customDescriptionView.setText(item.permission.customDescription);
        descriptionDetailView.setText(item.permission.description);
        levelView.setText(item.permission.level);

        detailDialog.show();
    }

    /**
     * Hides the description area without touching the arrow icon, so the arrow keeps its current
     * direction until the next bindGroup.
     */
    public void hideDescription() {
        descContainer.setVisibility(View.GONE);
    }
}
