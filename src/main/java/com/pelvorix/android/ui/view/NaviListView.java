package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The grouped list of the settings dialogs (gestures, startup windows): groups open to show their
 * choices.
 */
public class NaviListView extends ExpandableListView {

    public NaviListView(Context context) {
        super(context);
    }

    public NaviListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void collapseAll() {
        if (getExpandableListAdapter() == null) {
            return;
        }
        for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
            collapseGroup(i);
        }
    }

    /**
     * Closes the groups and draws the rows again from the adapter.
     */
    public void refreshList() {
        collapseAll();
        invalidateViews();
    }
}
