package com.rennenia.common.widget.dialog.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.rennenia.common.widget.dialog.DialogAdapter;

import app.analysis.R;

/**
 * A text row with a check box showing the item's checked flag.
 */
public class CheckBoxViewHolder extends TextViewHolder {
    protected CompoundButton checkView;

    public CheckBoxViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void initViews() {
        super.initViews();
        checkView = (CompoundButton) findViewById(R.id.checkView);
        checkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindData(DialogAdapter.DialogItem item) {
        super.onBindData(item);
        checkView.setChecked(item.checked);
    }
}
