package com.rennenia.common.widget.dialog.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.rennenia.common.widget.dialog.DialogAdapter;

import app.analysis.R;

/**
 * A text row with a radio mark, set on the dialog's chosen row.
 */
public class RadioBtnViewHolder extends TextViewHolder {
    protected CompoundButton checkView;

    public RadioBtnViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void initViews() {
        super.initViews();
        checkView = (CompoundButton) findViewById(R.id.checkView);
        checkView.setButtonDrawable(android.R.drawable.btn_radio);
        checkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindData(DialogAdapter.DialogItem item, boolean selected) {
        super.onBindData(item, selected);
        checkView.setChecked(selected);
    }
}
