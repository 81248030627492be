/*
 * Draws a donut chart: filled slices clockwise from the top, a white center disc and a rounded
 * percentage label. setColorAndData keeps the lists it is given and redraws, so later changes to
 * those lists also show on the next draw.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The storage pie of the analysis page: one slice per size in its color, each the share of the
 * last size (the total), with the used percentage written in the middle.
 */
public class AnalysisResultGeneralPieView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private List<Integer> colors = new ArrayList<Integer>();
    private List<Long> sizes = new ArrayList<Long>();
    private float percentage;

    public AnalysisResultGeneralPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * colors holds one color per slice; sizes holds the slices' sizes and then the total.
     */
    public void setColorAndData(List<Integer> colors, List<Long> sizes, float percentage) {
        this.colors = colors;
        this.sizes = sizes;
        this.percentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sizes.isEmpty() || colors.isEmpty()) {
            return;
        }
        // Because the last entry is the total, sizes needs at least two entries for any slice; for
        // example, sizes 30, 10 and 100 give slices of 108 and 36 degrees, leaving 216 empty.
        long total = sizes.get(sizes.size() - 1);
        float side = Math.min(getWidth(), getHeight());
        bounds.set(0, 0, side, side);
        paint.setStyle(Paint.Style.FILL);
        float start = -90;
        // The loop stops at whichever list runs out first, and draws no slices when the total is
        // zero or negative, which keeps it from dividing by zero.
        for (int i = 0; i < colors.size() && i < sizes.size() - 1 && total > 0; i++) {
            float sweep = sizes.get(i) * 360f / total;
            paint.setColor(colors.get(i));
            canvas.drawArc(bounds, start, sweep, true, paint);
            start += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(side / 2, side / 2, side / 3, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(side / 6);
        // %.0f rounds, so 42.6 shows as 43%; Locale.US keeps the digits the same in every device
        // locale.
        canvas.drawText(String.format(Locale.US, "%.0f%%", percentage), side / 2, side / 2 + side / 16, paint);
    }
}
