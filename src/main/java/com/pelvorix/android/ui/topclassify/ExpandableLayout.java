package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of rows that shows only the first COLLAPSED_ROWS rows until expanded. A switcher
 * image, when set, points down while collapsed and up while expanded.
 */
public class ExpandableLayout extends LinearLayout {
    public static final int COLLAPSED_ROWS = 2;

    private final List<View> rows = new ArrayList<>();
    private ImageView switcher;
    private boolean expanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSwitcher(ImageView switcher) {
        this.switcher = switcher;
        updateSwitcher();
    }

    /**
     * Replaces the rows shown. A row still attached to another parent is moved here.
     */
    public void setShowViews(List<View> views) {
        removeAllViews();
        rows.clear();
        if (views != null) {
            rows.addAll(views);
        }
        for (View row : rows) {
            if (row.getParent() instanceof ViewGroup) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        applyState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        expanded = !expanded;
        applyState();
    }

    private void applyState() {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setVisibility(expanded || i < COLLAPSED_ROWS ? VISIBLE : GONE);
        }
        updateSwitcher();
    }

    private void updateSwitcher() {
        if (switcher != null) {
            switcher.setRotation(expanded ? 180f : 0f);
        }
    }
}
