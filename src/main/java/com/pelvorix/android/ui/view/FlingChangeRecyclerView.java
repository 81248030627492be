package com.pelvorix.android.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose flings run at a set share of the finger's speed.
 */
public class FlingChangeRecyclerView extends RecyclerView {
    private double flingScale = 1;

    public FlingChangeRecyclerView(Context context) {
        super(context);
    }

    public FlingChangeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingScale(double scale) {
        flingScale = scale;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingScale), (int) (velocityY * flingScale));
    }
}
