/*
 * Binds a dialog list item whose value is a numeric string, showing the item's text in the title
 * at that size in scaled pixels. initViews must run first so the title view is found.
 */
package com.rennenia.editor.v2.preference.dialog.vh;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.DialogAdapter;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;

import app.analysis.R;

public class PrefFontSizeViewHolder extends AbstractDialogViewHolder {
    TextView titleTv;

    public PrefFontSizeViewHolder(ViewGroup parent) {
        super(parent, R.layout.je_pref_list_item_layout);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(R.id.title);
    }

    @Override
    public void onBindData(DialogAdapter.DialogItem item) {
        if (item.value == null) {
            return;
        }

        try {
            // A value of "18" gives 18sp text. A non-String or unparsable value is caught below
            // before any text is set.
            int fontSize = Integer.parseInt((String) item.value);
            titleTv.setText(item.text);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
