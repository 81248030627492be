/*
 * Draws a partly transparent white diagonal band that sweeps across the view while shimmering is
 * on. The gradient, matrix and draw bounds are built at the first non-zero size. A repeating
 * 0-to-1 animator then moves the gradient's local matrix on each frame and invalidates the view.
 * The running flag decides whether onDraw paints anything. startShimmer and stopShimmer toggle
 * that flag; stop throws away the animator and start builds a new one. Attach and detach resume or
 * cancel the animator.
 */
package com.pelvorix.android.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ShimmerView extends View {
    private Paint paint;
    private Rect bounds;
    private Shader shader;
    private ValueAnimator animator;
    private Matrix matrix;
    private boolean running;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float translateX = 0;
    private float translateY = 0;

    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bounds = new Rect();
        paint = new Paint();
        createAnimator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running && animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first size is used; later size changes keep the original gradient and bounds.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (viewWidth > 0) {
                // The band runs from (0, height) to (width/6, 0). It has transparent edges and a
                // partly opaque white middle between stops 0.4 and 0.5.
                shader = new LinearGradient(0, viewHeight, viewWidth / 6, 0, new int[]{0x00ffffff, 0x59ffffff, 0x59ffffff, 0x00ffffff}, new float[]{0, 0.4f, 0.5f, 1}, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                // LIGHTEN keeps the brighter of the band and what lies beneath.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                matrix = new Matrix();
                // Starts the band offset by the full size, clear of the visible area until the
                // first animation frame.
                matrix.setTranslate(viewWidth, viewHeight);
                shader.setLocalMatrix(matrix);
                bounds.set(0, 0, w, h);
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (running) {
            // Before the first non-zero size there is no gradient, so nothing is drawn.
            if (matrix != null) {
                canvas.drawRect(bounds, paint);
            }
        }
    }

    private void createAnimator() {
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(2500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (Float) animation.getAnimatedValue();

                // Sweeps x from -1.5 to +1.5 view widths, truncated to whole pixels. For width
                // 400, values 0, 0.5 and 1 give -600, 0 and 600.
                translateX = (int) (viewWidth * 3 * value - viewWidth * 1.5);
                translateY = viewHeight * value;
                if (matrix != null) {
                    matrix.setTranslate(translateX, translateY);
                }

                if (shader != null) {
                    shader.setLocalMatrix(matrix);
                }
                invalidate();
            }
        });
    }

    public void stopShimmer() {
        if (animator != null) {
            if (running) {
                running = false;
                animator.cancel();
                // Redraws once so onDraw, now seeing running false, erases the band.
                invalidate();
                // Dropped here so the next startShimmer creates a new animator.
                animator = null;
            }
        }
    }

    public void startShimmer() {
        if (animator == null) {
            createAnimator();
        }

        if (animator != null) {
            if (!running) {
                running = true;
                animator.start();
            }
        }
    }
}
