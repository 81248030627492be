package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin rounded bar showing how much of a storage is used: a light track with the used part drawn
 * over it in the progress color.
 */
public class HomeSdcardProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float fraction;

    public HomeSdcardProgressView(Context context) {
        this(context, null);
    }

    public HomeSdcardProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x1F000000);
        progressPaint.setColor(Color.parseColor("#2196F3"));
    }

    /**
     * Shows used of total; a total of 0 or less draws an empty bar.
     */
    public void setUsage(long used, long total) {
        float f = total > 0 ? (float) ((double) used / total) : 0f;
        fraction = Math.max(0f, Math.min(1f, f));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (fraction > 0f) {
            rect.right = left + (right - left) * fraction;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
