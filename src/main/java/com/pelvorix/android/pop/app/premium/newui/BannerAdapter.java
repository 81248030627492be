/*
 * Adapts a list of PremiumBannerView.BannerItem to RecyclerView rows. Each row is inflated from
 * one premium feature layout and filled with an icon, a title and a description. The list is held
 * by reference, so callers that change it must notify the adapter. Rows with a flag get an image
 * span appended after the title.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.premium.PremiumViewHolder;
import com.file.android.filemanaget.R;

import app.analysis.FlagImageSpan;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<PremiumBannerView.BannerItem> items;

    public BannerAdapter(List<PremiumBannerView.BannerItem> items)
    {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The cast in onBindViewHolder relies on every holder being created by inflate here.
        return PremiumViewHolder.inflate(viewGroup.getContext(), R.layout.item_premium_plus_feature, viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Each holder comes from PremiumViewHolder.inflate, so the cast holds.
        PremiumViewHolder holder = (PremiumViewHolder) viewHolder;
        PremiumBannerView.BannerItem item = items.get(i);

        ImageView iconIv = (ImageView) holder.findView(R.id.ic_img);
        iconIv.setImageResource(item.iconRes);
        TextView titleTv = (TextView) holder.findView(R.id.title_tv);
        TextView desTv = (TextView) holder.findView(R.id.des_tv);
        desTv.setText(item.descRes);
        // isNew chooses one of two fixed title colours. The same flag later picks the new or
        // premium-plus flag drawable.
        titleTv.setTextColor(item.isNew ? 0xCC000000 : 0x66000000);

        if (item.hasFlag) {
            CharSequence title = holder.itemView.getContext().getString(item.titleRes);
            if (item.hasFlag) {
                // Three spaces are appended so the flag span replaces only the last one, leaving
                // two spaces as a gap. For a 5-char title the string has 8 chars and the span
                // covers index 7 to 8.
                SpannableString span = new SpannableString(title + "   ");
                FlagImageSpan imgSpan = new FlagImageSpan(holder.itemView.getContext(), item.isNew ? R.drawable.flag_new : R.drawable.flag_premium_plus);
                span.setSpan(imgSpan, span.length()-1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title = span;
            }
            titleTv.setText(title);
        } else {
            // Without a flag the resource id is set directly, with no span work.
            titleTv.setText(item.titleRes);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
