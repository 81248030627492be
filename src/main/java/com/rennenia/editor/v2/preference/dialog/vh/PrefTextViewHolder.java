/*
 * Binds a dialog list item by showing only its text in the title view, which initViews finds once.
 */
package com.rennenia.editor.v2.preference.dialog.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.DialogAdapter;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;

import app.analysis.R;

public class PrefTextViewHolder extends AbstractDialogViewHolder {
    TextView titleTv;

    public PrefTextViewHolder(ViewGroup parent) {
        super(parent, R.layout.je_pref_list_item_layout);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(R.id.title);
    }

    @Override
    public void onBindData(DialogAdapter.DialogItem item) {
        // Items with a null value are skipped, even though the shown text comes from text rather
        // than value.
        if (item.value == null) {
            return;
        }

        titleTv.setText(item.text);
    }
}
