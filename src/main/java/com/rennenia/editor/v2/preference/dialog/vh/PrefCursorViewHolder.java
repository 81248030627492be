/*
 * Binds a dialog list item whose value is a numeric string: the item's text goes into the title,
 * and the number, passed through DisplayUtils.dpToPx, sets the width of a preview view. initViews
 * looks the views up, and onBindData then fills them.
 */
package com.rennenia.editor.v2.preference.dialog.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.utils.DisplayUtils;
import com.rennenia.common.widget.dialog.DialogAdapter;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;

import app.analysis.R;

public class PrefCursorViewHolder extends AbstractDialogViewHolder {
    TextView titleTv;
    View cursorView;
    public PrefCursorViewHolder(ViewGroup parent) {
        super(parent, R.layout.je_pref_cursor_layout);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(R.id.title);
        cursorView = findViewById(R.id.cursorView);
    }

    @Override
    public void onBindData(DialogAdapter.DialogItem item) {
        // A null value returns before any view is touched.
        if (item.value == null) {
            return;
        }

        try {
            // The cast and parse run before setText. A non-String or non-numeric value is
            // therefore caught below with the title left unset. A value of "2" gives a width of
            // dpToPx(context, 2).
            int cursorWidth = Integer.parseInt((String) item.value);
            titleTv.setText(item.text);
            ViewGroup.LayoutParams layoutParams = cursorView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layoutParams.width = DisplayUtils.dpToPx(itemView.getContext(), cursorWidth);
            cursorView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
