/*
 * Changes a plain LinearLayoutManager in two ways: index mismatches during layout are logged and
 * swallowed instead of thrown, and predictive item animations are turned off.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.android.util.AppLog;

/**
 * Vertical LinearLayoutManager for lists whose adapters are changed by other adapters (the home
 * feed wraps the log adapter). A layout pass that finds the data out of step with the last
 * notification is dropped instead of crashing; the next notification lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLog.logWarn("RecyclerView inconsistency: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
