package com.rennenia.common.widget.dialog.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.DialogAdapter;

import app.analysis.R;

/**
 * A row showing the item's text (or, without text, its value).
 */
public class TextViewHolder extends AbstractDialogViewHolder {
    protected TextView titleTv;

    public TextViewHolder(ViewGroup parent) {
        super(parent, R.layout.je_dialog_list_item_layout);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(R.id.title);
    }

    @Override
    public void onBindData(DialogAdapter.DialogItem item) {
        titleTv.setText(item.text != null ? item.text : String.valueOf(item.value));
    }
}
