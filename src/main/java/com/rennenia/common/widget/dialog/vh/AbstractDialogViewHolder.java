package com.rennenia.common.widget.dialog.vh;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennenia.common.widget.dialog.DialogAdapter;

/**
 * A row of a CustomDialog list, inflated from its layout; subclasses find their views in
 * initViews and show an item in onBindData.
 */
public abstract class AbstractDialogViewHolder extends RecyclerView.ViewHolder {

    public AbstractDialogViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        initViews();
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public abstract void initViews();

    public abstract void onBindData(DialogAdapter.DialogItem item);

    /**
     * Shows the item; selected marks the dialog's chosen row (radio and check rows show it).
     */
    public void onBindData(DialogAdapter.DialogItem item, boolean selected) {
        if (item != null) {
            onBindData(item);
        }
    }
}
