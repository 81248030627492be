/*
 * Draws three concentric rings that grow from the centre to half the view's larger side and fade
 * as they grow. startRipple records a start time and onDraw derives each ring's size from the
 * elapsed time, then schedules the next frame. stopRipple ends the loop, because onDraw returns
 * before scheduling another frame.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The receiver's waiting background: rings that grow from the centre and fade, while started.
 */
public class RippleView extends View {
    private static final long PERIOD = 2000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xffffffff);
    }

    public void startRipple() {
        running = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopRipple() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        // Rings reach half the larger side, so on a non-square view they run past the shorter
        // edges.
        float max = Math.max(getWidth(), getHeight()) / 2f;
        long elapsed = System.currentTimeMillis() - startTime;
        for (int i = 0; i < 3; i++) {
            // The rings are a third of a period apart. At 1000 ms elapsed, ring 1 has ((1000 +
            // 666) % 2000) / 2000 = 0.833, so it is near its full size.
            float phase = ((elapsed + i * PERIOD / 3) % PERIOD) / (float) PERIOD;
            // Opacity falls as the ring grows: 255 at phase 0 and nearly transparent at phase 1.
            paint.setAlpha((int) (255 * (1 - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * phase, paint);
        }
        // Keeps the animation going about every 50 ms for as long as running is true.
        postInvalidateDelayed(50);
    }
}
