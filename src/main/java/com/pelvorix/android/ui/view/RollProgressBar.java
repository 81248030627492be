/*
 * Draws a horizontal progress bar as a grey rounded track with a blue fill up to the progress
 * fraction, plus a cursor bitmap that a background thread slides along the filled part. The fill
 * is painted into an offscreen bitmap, and the cursor is composited onto it with SRC_ATOP so it
 * only appears over filled pixels. That bitmap is then drawn through a BitmapShader as a rounded
 * rectangle. Setup waits for the first onMeasure because it needs the measured size. The thread
 * runs while progress is below 1, and is stopped on detach, on reset, or when progress reaches 1.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.android.pop.utils.DeviceUtils;
import com.file.android.filemanaget.R;

public class RollProgressBar extends View  implements Runnable {

    private Paint progressPaint;
    private Paint trackPaint;
    private Bitmap cursorBitmap;
    private static final int progressColor = Color.parseColor("#2274E6");
    private static final int trackColor = Color.parseColor("#e1e1e1");
    private RectF bounds;
    private float progress;
    private float cursorX;
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private Thread thread;
    /**
     * SRC_ATOP draws the cursor only where the buffer already has fill pixels, so it never shows
     * over the empty part of the bar.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    /**
     * Pixel inset of the drawn rounded rectangle on every side.
     */
    private int padding = 1;

    public RollProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private void initialize() {
        trackPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(trackColor);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);

        // Uses the just-measured size, which is why initialize runs from onMeasure rather than the
        // constructor.
        bounds = new RectF(padding, padding, getMeasuredWidth() - padding,
                getMeasuredHeight() - padding);

        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_progress_bar_cursor);

        // Starts with the cursor fully left of x = 0, so none of it shows until the thread moves
        // it in.
        cursorX = -cursorBitmap.getWidth();

        createBuffer();
    }


    private void createBuffer() {
        // For a 300x45 view this makes a 299x44 buffer; the CLAMP shader repeats edge pixels past
        // it.
        buffer = Bitmap.createBitmap(getMeasuredWidth() - padding, getMeasuredHeight() - padding, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);

        // With no local matrix, buffer pixel (x, y) maps to view pixel (x, y), so the rounded rect
        // in drawProgress shows the buffer in place.
        BitmapShader shader = new BitmapShader(buffer, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        progressPaint.setShader(shader);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h;

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int tempH = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                // AT_MOST ignores the offered size and uses a fixed 15 dp height.
                h = DeviceUtils.dpToPx(15.0F);
                break;

            case MeasureSpec.EXACTLY:
                h = tempH;
                break;

            case MeasureSpec.UNSPECIFIED:
                // Without a usable size hint the height falls back to the same fixed 15 dp.
                h = tempH > 0 ? tempH : DeviceUtils.dpToPx(15.0F);
                break;

            default:
                h = 0;
        }

        setMeasuredDimension(w, h);
        // Runs setup once; later measures keep the first buffer and bounds.
        if (buffer == null) {
            initialize();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the cursor animation after reattachment only for a bar that is partly filled.
        if (progress > 0 && progress < 1) {
            startThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (thread != null) {
            thread.interrupt();

            thread = null;
        }
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);

    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRoundRect(bounds, 20, 20, trackPaint);
    }

    private void drawProgress(Canvas canvas) {
        // For progress 0.4 on a 300 px view the fill covers x from 0 to 120.
        float w = progress * getMeasuredWidth();

        // The save and restore stop the clip from also limiting the cursor drawn below.
        bufferCanvas.save(Canvas.CLIP_SAVE_FLAG);

        bufferCanvas.clipRect(0, 0, w, getMeasuredHeight());
        // The buffer is never cleared, so fill from earlier frames stays; this also paints over
        // the previous cursor position inside the fill. Lowering progress therefore needs reset to
        // make a fresh buffer.
        bufferCanvas.drawColor(progressColor);
        bufferCanvas.restore();

        progressPaint.setXfermode(xfermode);
        bufferCanvas.drawBitmap(cursorBitmap, cursorX, 0, progressPaint);
        // Cleared so the final draw onto the view canvas uses normal blending.
        progressPaint.setXfermode(null);

        canvas.drawRoundRect(bounds, 20, 20, progressPaint);
    }

    public void setProgress(float p) {
        // A smaller value would leave the wider old fill in the buffer, so reset starts from an
        // empty one.
        if (progress > p) {
            reset();
        }

        if (thread == null) {
            startThread();
        }

        // Values of 1 or more are clamped to 1, and the cursor is parked off the left edge so the
        // full bar shows no cursor.
        if (p < 1) {
            progress = p;
        } else {
            progress = 1;

            if (thread != null) {
                thread.interrupt();

                thread = null;
            }

            cursorX = -cursorBitmap.getWidth();
        }

        this.invalidate();
    }

    private void startThread() {
        if (cursorBitmap == null) {
            cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_progress_bar_cursor);
        }

        // Keeps at most one animation thread per view.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    private void reset() {
        progress = 0;
        if (thread != null) {
            thread.interrupt();

            thread = null;
        }

        cursorX = -cursorBitmap.getWidth();
        createBuffer();
    }

    @Override
    public void run() {
        int width = cursorBitmap.getWidth();

        // Moves the cursor along the filled part and redraws about every 30 ms
        try {
            // Stopping code sets the field to null after interrupting. An interrupt during sleep
            // ends the loop through the catch below.
            while (thread != null && !thread.isInterrupted()) {
                cursorX += DeviceUtils.dpToPx(4.0F);

                float w = progress * getMeasuredWidth();
                // Once the cursor reaches the fill edge it wraps back to fully off the left side.
                // With 120 px filled, it moves 4 dp per step until x is at least 120.
                if (cursorX >= w) {
                    cursorX = -width;
                }
                // postInvalidate is used because this runs off the UI thread.
                postInvalidate();
                Thread.sleep(30);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
