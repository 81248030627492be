/*
 * Extends SimpleViewBehavior to a TextView child, so the same dependency-driven progress also
 * moves the text size and color from their recorded start values toward configured end values.
 * Each override casts the child to TextView and runs the base step before its own.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.StyleableAttrs;

public class SimpleTextViewBehavior extends SimpleViewBehavior {

    private float startTextSize;
    private float endTextSize;
    private int startTextColor;
    private int endTextColor;

    public SimpleTextViewBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray ta = context.obtainStyledAttributes(attributeSet, StyleableAttrs.CoordinatorStyleable.EasyCoordinatorView);
        // Integer.MAX_VALUE marks an unset end; the size then stays at its start value and the
        // color is left alone.
        endTextSize = ta.getDimension(13, Integer.MAX_VALUE);
        endTextColor = ta.getColor(12, Integer.MAX_VALUE);
    }

    @Override
    protected void recordStartState(CoordinatorLayout coordinatorLayout, View child, View dependency) {
        TextView textView = ((TextView) child);
        recordTextState(coordinatorLayout, textView, dependency);
    }

    protected void recordTextState(CoordinatorLayout coordinatorLayout, TextView textView, View dependency) {
        super.recordStartState(coordinatorLayout, textView, dependency);
        // getTextSize returns pixels, which is why the size is set back with COMPLEX_UNIT_PX.
        startTextSize = textView.getTextSize();
        startTextColor = textView.getCurrentTextColor();
    }

    @Override
    public void applyProgress(View child, float progress) {
        TextView textView = (TextView) child;
        applyTextProgress(textView, progress);
    }

    public void applyTextProgress(TextView textView, float progress) {
        super.applyProgress(textView, progress);
        // For example, a start of 40px, an end of 20px and progress 0.5 give 30px.
        float newTextSize = endTextSize == Integer.MAX_VALUE ? startTextSize : startTextSize + (endTextSize - startTextSize) * progress;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

        // A start color of 0 is treated as unset, so no blend happens.
        if (endTextColor != Integer.MAX_VALUE && startTextColor != 0) {
            ArgbEvaluator evaluator = new ArgbEvaluator();
            int newColor = (int) evaluator.evaluate(progress, startTextColor, endTextColor);
            textView.setTextColor(newColor);
        }
    }
}
