package com.rennenia.common.widget.dialog.vh;

import android.view.ViewGroup;

import com.rennenia.common.widget.dialog.DialogAdapter;

import app.analysis.R;

/**
 * A row for an item of a type the dialog has no holder for: nothing is shown.
 */
public class EmptyViewHolder extends AbstractDialogViewHolder {

    public EmptyViewHolder(ViewGroup parent) {
        super(parent, R.layout.je_pref_list_item_layout);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onBindData(DialogAdapter.DialogItem item) {
    }
}
