/*
 * Feeds message-box cards into a RecyclerView by passing RecyclerView callbacks through to the
 * CardAdapter base class. Item counts and view types come from getCount and getItemType, holders
 * come from createCardViewHolder, and each card holder is built as a MessageCardViewHolder.
 * Binding hides items of one reserved type, binds an ad holder only once, and binds every other
 * holder each time. After the base class handles an item update, an optional RefreshListener is
 * told to refresh.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.analysis.AdItemViewHolder;
import app.analysis.MessageCardViewHolder;

import com.pelvorix.android.biz.cards.cardfactory.CardAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxAdapter extends CardAdapter<Object> {

    private Context context;

    public MessageBoxAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createCardView(View convertView, String type) {
        return new MessageCardViewHolder(context, convertView, type);
    }

    @Override
    public List getCardItems() {
        // Each call returns a new empty list, so this adapter supplies no items through this
        // method.
        return new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = createCardViewHolder(parent, viewType);
        // RecyclerView needs a non-null holder, so a holder around an empty TextView is used when
        // the base class builds none for this type.
        if (viewHolder == null) {
            viewHolder = new RecyclerView.ViewHolder(new TextView(context)) {};
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // -1000 marks an item that must stay hidden
        if (itemViewType == -1000) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        if (holder instanceof AdItemViewHolder) {
            AdItemViewHolder adItemViewHolder = (AdItemViewHolder) holder;
            // The checked flag keeps an ad holder from being bound again. The first bind sets it,
            // and later binds of the same holder skip bindItem while the flag stays set.
            if (adItemViewHolder.isAdType()) {
                //广告只刷新一次
                if (!adItemViewHolder.isChecked()) {
                    bindItem(holder, position);
                    adItemViewHolder.setChecked(true);
                }
            } else {
                bindItem(holder, position);
            }
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    private RefreshListener refreshListener;

    @Override
    public void onItemsUpdated() {
        super.onItemsUpdated();

        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setRefreshListener(RefreshListener refreshListenerr) {
        this.refreshListener = refreshListenerr;
    }
}
