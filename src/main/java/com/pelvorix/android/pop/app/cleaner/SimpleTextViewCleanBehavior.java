/*
 * Works like SimpleTextViewBehavior, interpolating text size and color with the dependency's
 * progress, and also rewrites the text at full progress. The text and the index of its first
 * newline are captured on the first applyTextProgress call that finds non-empty text. At progress
 * 1 a text with a newline is joined into one line and shrunk; at any other progress the captured
 * text is put back.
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

public class SimpleTextViewCleanBehavior extends SimpleViewBehavior {

    private float startTextSize;
    private float endTextSize;
    private int startTextColor;
    private int endTextColor;
    private int newlineIndex = -1;
    private int scaledWidth = 0;
    private String fullText = "";

    public SimpleTextViewCleanBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray ta = context.obtainStyledAttributes(attributeSet, StyleableAttrs.CoordinatorStyleable.EasyCoordinatorView);
        // Integer.MAX_VALUE marks an unset end size or color.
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
        // Recorded once, after the base behavior records the geometry, and used as the values at
        // progress 0.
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
        // At progress 1 this size is replaced further down when the captured text has a newline.
        float newTextSize = endTextSize == Integer.MAX_VALUE ? startTextSize : startTextSize + (endTextSize - startTextSize) * progress;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

        if (endTextColor != Integer.MAX_VALUE && startTextColor != 0) {
            ArgbEvaluator evaluator = new ArgbEvaluator();
            int newColor = (int) evaluator.evaluate(progress, startTextColor, endTextColor);
            textView.setTextColor(newColor);
        }
        // Captured once. If the text is still empty here, the capture is tried again on the next
        // call, and later changes to the text are not picked up.
        if (fullText.length() == 0) {
            fullText = textView.getText().toString();
            newlineIndex = fullText.indexOf("\n");
        }
        // At full progress the text is joined into one line and shrunk to fit the first line's width
        if (progress == 1) {
            if (newlineIndex != -1) {
                // The first-line width is estimated as characters times start size, and the new
                // size spreads that width over the joined length with integer division. For
                // example, "abcd\nef" at 30px gives substring length 4, so 120, then 120 / 6 = 20px.
                scaledWidth = (int) (fullText.substring(0, newlineIndex).length() * startTextSize);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledWidth / fullText.replace("\n", "").length());
                textView.setText(fullText.replace("\n", ""));
            } else {
                textView.setText(fullText);
            }
        } else {
            // Putting the captured text back undoes a join made at full progress, so moving back
            // below 1 shows the original lines at the interpolated size.
            textView.setText(fullText);
        }
    }
}
