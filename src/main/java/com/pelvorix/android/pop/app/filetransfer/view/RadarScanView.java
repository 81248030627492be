/*
 * Draws a radar: three filled and outlined concentric circles around the view center, plus a
 * quarter-circle wedge filled with a sweep gradient that rotates. A runnable posted to a Handler
 * adds 2 degrees to the angle, rebuilds the rotation matrix around the center and invalidates the
 * view. It reposts itself every 10 ms until stop sets the flag, and start clears the flag and
 * posts it again. The view measures to 300dp per side unless the parent gives an exact or smaller
 * size.
 */
package com.pelvorix.android.pop.app.filetransfer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.file.android.filemanaget.R;

public class RadarScanView extends View {

    private Context context;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the ticks run on that
     * thread.
     */
    private Handler handler;
    private Runnable rotateTask;
    private Matrix rotateMatrix;

    private int viewWidth;
    private int viewHeight;

    private int centerX;
    private int centerY;

    private int radius;
    private int ringSpacing;

    private Paint innerFillPaint;
    private Paint innerStrokePaint;
    private Paint middleFillPaint;
    private Paint middleStrokePaint;
    private Paint outerFillPaint;
    private Paint outerStrokePaint;

    private Paint sweepPaint;
    private int sweepStartColor = Color.parseColor("#00ffffff");
    private int sweepEndColor = Color.parseColor("#50aaaaaa");

    private int sweepAngle;

    private boolean stopped = false;

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        rotateTask = new Runnable() {
            @Override
            public void run() {
                // The angle grows without bound, at a nominal 2 degrees every 10 ms, which is
                // about 1.8 s per full turn. postInvalidate schedules a redraw that picks up the
                // new matrix.
                sweepAngle += 2;
                rotateMatrix = new Matrix();
                rotateMatrix.postRotate(sweepAngle, centerX, centerY);
                postInvalidate();
                // The flag is checked after the redraw is requested, so a tick that is already
                // queued when stop is called still draws one more frame.
                if (!stopped) {
                    handler.postDelayed(rotateTask, 10);
                }
            }
        };
        initView(attrs, context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The radius is half the width, and the rings sit at radius, radius minus 40dp and radius
        // minus 80dp. On a 300dp-wide view that gives 150, 110 and 70dp.
        radius = centerX;
    }

    private void initView(AttributeSet attrs, Context context) {
        this.context = context;

        initPaints();

        // These are the default sizes for onMeasure when the parent does not give an exact size.
        viewWidth = dpToPx(context, 300);
        viewHeight = dpToPx(context, 300);

        ringSpacing = dpToPx(context, 40);

        rotateMatrix = new Matrix();

        // The rotation starts at construction, before the view is attached or sized.
        handler.post(rotateTask);
    }

    private void initPaints() {
        innerFillPaint = new Paint();
        innerFillPaint.setColor(context.getResources().getColor(R.color.c_3ffffff));
        innerFillPaint.setAntiAlias(true);
        innerFillPaint.setStyle(Paint.Style.FILL);

        innerStrokePaint = new Paint();
        innerStrokePaint.setColor(context.getResources().getColor(R.color.c_20ffffff));
        innerStrokePaint.setAntiAlias(true);
        innerStrokePaint.setStyle(Paint.Style.STROKE);
        innerStrokePaint.setStrokeWidth(2);

        middleFillPaint = new Paint();
        middleFillPaint.setColor(context.getResources().getColor(R.color.c_5ffffff));
        middleFillPaint.setAntiAlias(true);
        middleFillPaint.setStyle(Paint.Style.FILL);

        middleStrokePaint = new Paint();
        middleStrokePaint.setColor(context.getResources().getColor(R.color.c_25ffffff));
        middleStrokePaint.setAntiAlias(true);
        middleStrokePaint.setStyle(Paint.Style.STROKE);
        middleStrokePaint.setStrokeWidth(2);

        outerFillPaint = new Paint();
        outerFillPaint.setColor(context.getResources().getColor(R.color.c_7ffffff));
        outerFillPaint.setAntiAlias(true);
        outerFillPaint.setStyle(Paint.Style.FILL);

        outerStrokePaint = new Paint();
        outerStrokePaint.setColor(context.getResources().getColor(R.color.c_4cffffff));
        outerStrokePaint.setAntiAlias(true);
        outerStrokePaint.setStyle(Paint.Style.STROKE);
        outerStrokePaint.setStrokeWidth(2);

        // This replaces the field initializer, so the gradient ends in the white resource color.
        sweepEndColor = context.getResources().getColor(R.color.white);
        sweepPaint = new Paint();
        sweepPaint.setColor(sweepEndColor);
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStrokeWidth(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY takes the spec size, AT_MOST takes the smaller of 300dp and the limit, and
        // UNSPECIFIED takes 300dp. For example, AT_MOST 200dp measures as 200dp.
        int measuredWidth = 0;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSpecSize;
        } else {
            measuredWidth = viewWidth;
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSpecSize);
            }
        }
        int measuredHeight = 0;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSpecSize;
        } else {
            measuredHeight = viewHeight;
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSpecSize);
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(centerX, centerY, radius, innerFillPaint);
        canvas.drawCircle(centerX, centerY, radius, innerStrokePaint);

        canvas.drawCircle(centerX, centerY, radius - ringSpacing, middleFillPaint);
        canvas.drawCircle(centerX, centerY, radius - ringSpacing, middleStrokePaint);

        canvas.drawCircle(centerX, centerY, radius - ringSpacing * 2, outerFillPaint);
        canvas.drawCircle(centerX, centerY, radius - ringSpacing * 2, outerStrokePaint);

        // The gradient runs through a full 360 degrees from transparent to the end color. The arc
        // below covers only 0 to 90 degrees, so just the first quarter of the fade is visible.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, sweepStartColor, sweepEndColor);
        sweepPaint.setShader(sweepGradient);

        // Only what is drawn after this call is rotated, so the circles stay fixed and the wedge
        // turns.
        canvas.concat(rotateMatrix);

        // The wedge's oval is anchored at the origin and centered on (radius, radius). That point
        // matches the view center only when the height equals the width.
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 0, 90, true, sweepPaint);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 300dp at density 2.625 gives 787.5
        // + 0.5, which truncates to 788.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The angle is reset to 0 here, but a tick that is already queued still runs once, leaving the
     * wedge at 2 degrees.
     */
    public void stop() {
        stopped = true;
        sweepAngle = 0;
    }

    /**
     * Resumes rotation from the current angle by posting the tick again.
     */
    public void start() {
        stopped = false;
        handler.post(rotateTask);
    }
}
