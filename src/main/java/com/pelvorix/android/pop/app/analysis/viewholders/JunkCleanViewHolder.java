/*
 * Restyles the clean action of a junk-clean row from the item's expanded state. An expanded item
 * gets a blue button background, white text and one arrow drawable. Any other state, including a
 * null item, gets a transparent background, a themed text color and a blue arrow.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.android.filemanaget.R;

import app.analysis.ListItem;

public class JunkCleanViewHolder extends BaseAnalysisViewHolder {
    public TextView junkSizeView;
    public TextView lastCleanTimeView;
    private LinearLayout cleanLayout;
    private TextView actionView;
    private ImageView cleanTipView;

    public JunkCleanViewHolder(View itemView) {
        super(itemView);
        // All five views are looked up once here, but bind restyles only cleanLayout, actionView
        // and cleanTipView; it never writes the size and time text views.
        junkSizeView = itemView.findViewById(R.id.junk_file_size);
        lastCleanTimeView = itemView.findViewById(R.id.last_clean_time);
        cleanLayout = itemView.findViewById(R.id.clean_now_layout);
        actionView = itemView.findViewById(R.id.action);
        cleanTipView = itemView.findViewById(R.id.iv_clean_btn_tip);

    }

    @Override
    public void bind(ListItem item, Context context) {
        if (item != null && item.isExpanded()) {
            cleanLayout.setBackgroundResource(R.drawable.action_button_blue_bg);
            actionView.setTextColor(context.getResources().getColor(R.color.white));
            cleanTipView.setImageResource(R.drawable.ic_arrow_more_new);
        } else {
            cleanLayout.setBackgroundResource(R.color.transparent);
            actionView.setTextColor(context.getResources().getColor(R.color.analysisi_btn_color));
            cleanTipView.setImageResource(R.drawable.arrow_blue_new);
        }
    }
}
