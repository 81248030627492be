/*
 * Lays out one DailyListItemView per group in a vertical column and keeps a single selected row.
 * Each row's view id is the group's rank and its tag is the group, so a click finds the previous
 * row by id, swaps the selection and passes the group to the listener.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.analysis.FileGroup;

import java.util.List;

public class DailyListView extends LinearLayout implements View.OnClickListener {
    /**
     * Rank of the selected row; 0 preselects the row whose rank is 0.
     */
    private int selectedId = 0;
    private ItemClickListener itemClickListener;

    public DailyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    @Override
    public void onClick(View view) {
        selectItem(view);
    }

    public void setItems(List<FileGroup> items) {
        if (items == null) {
            return;
        }
        // Rows are appended after any existing children, and each rank becomes the view id that
        // selectItem looks up.
        for (FileGroup item : items) {
            DailyListItemView itemView = new DailyListItemView(getContext());
            itemView.bind(item);
            itemView.setOnClickListener(this);
            itemView.setId(item.rank);
            itemView.setTag(item);
            if (item.rank == selectedId) {
                itemView.select();
            }
            addView(itemView);
        }
    }

    private void selectItem(View view) {
        FileGroup item = (FileGroup) view.getTag();
        // Clicking the already selected row does nothing. Otherwise a child whose id equals
        // selectedId must exist, because its deselect call is not guarded.
        if (item.rank != selectedId) {
            DailyListItemView oldView = findViewById(selectedId);
            oldView.deselect();
            DailyListItemView newView = (DailyListItemView) view;
            newView.select();
            selectedId = item.rank;
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(item);
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClicked(FileGroup item);
    }
}
