/*
 * Couples a child view in a CoordinatorLayout to a dependency view found by targetId. On the first
 * dependency change it records the start geometry of both views. On each change it measures how
 * far the dependency has gone from its recorded value toward a configured target, along the one
 * axis that anchorMode picks, as a progress from 0 to 1. applyProgress then interpolates
 * translation, size, alpha, background color and rotation toward configured end values, or samples
 * a loaded view animation instead. Attributes left unset keep Integer.MAX_VALUE or
 * Float.MAX_VALUE, which every step reads as unset.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.pelvorix.android.pop.StyleableAttrs;

public class SimpleViewBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Configured dependency values at which progress reaches 1; anchorMode decides which one is
     * used.
     */
    private int targetX;
    private int targetY;
    private int targetWidth;
    private int targetHeight;
    private int targetId;
    private int anchorMode;

    /**
     * The child position that translation starts from, refreshed from the child's layout position
     * on every dependency change.
     */
    private int startX;
    private int startY;
    /**
     * Dependency values recorded at initialization, the reference for progress 0.
     */
    private int anchorX;
    private int anchorY;
    private int startWidth;
    private int startHeight;
    private int anchorWidth;
    private int anchorHeight;
    private int endX;
    private int endY;
    /**
     * Read as pixel dimensions and used as the child's end width and height.
     */
    private int endScaleX;
    private int endScaleY;
    private int endColor;
    private float endAlpha;
    private float endRotationX;
    private float endRotationY;

    private int backgroundColor;
    private float startAlpha;
    private float startRotationX;
    private float startRotationY;

    private int animationResId;
    private boolean initialized;

    private Animation animation;

    public SimpleViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.CoordinatorStyleable.EasyCoordinatorView);

        this.targetId = ta.getResourceId(6, 0);
        // anchorMode defaults to 1, which compares widths.
        this.anchorMode = ta.getInt(5, 1);

        this.targetX = ta.getDimensionPixelOffset(3, Integer.MAX_VALUE);
        this.targetY = ta.getDimensionPixelOffset(4, Integer.MAX_VALUE);
        this.targetWidth = ta.getDimensionPixelOffset(2, Integer.MAX_VALUE);
        this.targetHeight = ta.getDimensionPixelOffset(1, Integer.MAX_VALUE);

        this.endX = ta.getDimensionPixelOffset(15, Integer.MAX_VALUE);
        this.endY = ta.getDimensionPixelOffset(16, Integer.MAX_VALUE);
        this.endScaleX = ta.getDimensionPixelOffset(14, Integer.MAX_VALUE);
        this.endScaleY = ta.getDimensionPixelOffset(9, Integer.MAX_VALUE);
        this.endColor = ta.getColor(8, Integer.MAX_VALUE);
        this.endAlpha = ta.getFloat(7, Float.MAX_VALUE);

        this.endRotationX = ta.getFloat(10, Float.MAX_VALUE);
        this.endRotationY = ta.getFloat(11, Float.MAX_VALUE);

        // 0 means no animation resource, so applyProgress uses the property interpolation.
        this.animationResId = ta.getResourceId(0, 0);

        ta.recycle();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        // Only the view whose id equals targetId drives this child.
        return dependency.getId() == this.targetId;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        if (!this.initialized) {
            // The start state is captured once; later changes reuse it.
            recordStartState(parent, child, dependency);
        }
        // Translation is measured from the current layout position, so a relayout of the child
        // does not shift where it ends up.
        this.startX = child.getLeft();
        this.startY = child.getTop();
        updateFromAnchor(child, dependency);
        // Always reports that the child's layout was not changed.
        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Lets the parent lay out the child normally before the progress is reapplied.
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        if (this.initialized) {
            // Once initialized, the current progress is reapplied after layout against the first
            // entry of parent.getDependencies(child).
            updateFromAnchor(child, parent.getDependencies(child).get(0));
        }
        return handled;
    }

    protected void recordStartState(CoordinatorLayout coordinatorLayout, V child, View dependency) {
        this.anchorX = (int) dependency.getX();
        this.anchorY = (int) dependency.getY();
        this.anchorWidth = dependency.getWidth();
        this.anchorHeight = dependency.getHeight();

        this.startX = (int) child.getX();
        this.startY = (int) child.getY();
        this.startWidth = child.getWidth();
        this.startHeight = child.getHeight();

        this.startAlpha = child.getAlpha();
        this.startRotationX = child.getRotationX();
        this.startRotationY = child.getRotationY();

        // Only a plain color background is recorded; otherwise backgroundColor stays 0 and no
        // color blend happens.
        if (child.getBackground() instanceof ColorDrawable) {
            this.backgroundColor = ((ColorDrawable) child.getBackground()).getColor();
        }

        if (this.animationResId != 0) {
            this.animation = AnimationUtils.loadAnimation(child.getContext(), animationResId);
            // Initialized with the child and parent sizes, so relative values in the animation
            // resource resolve.
            this.animation.initialize(child.getWidth(), child.getHeight(), coordinatorLayout.getWidth(), coordinatorLayout.getHeight());
        }

        // When the layout fits system windows on API 17 or higher, the configured end Y is moved
        // down by the status bar height, only once, since this runs only before initialized is
        // set.
        if (Build.VERSION.SDK_INT > 16 && coordinatorLayout.getFitsSystemWindows() && this.endY != Integer.MAX_VALUE) {
            int resourceId = coordinatorLayout.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = coordinatorLayout.getContext().getResources().getDimensionPixelSize(resourceId);
            }
            this.endY += statusBarHeight;
        }
        this.initialized = true;
    }

    public void updateFromAnchor(V child, View dependency) {
        float anchor = 0;
        float target = 0;
        // start keeps MAX_VALUE for any anchorMode outside 0 to 3, which gives progress 0.
        float start = Integer.MAX_VALUE;

        // For example, in mode 0 with a recorded height of 400, a configured targetHeight of 100
        // and a current height of 250, progress is |250 - 400| / |100 - 400| = 0.5.
        switch(anchorMode) {
            case 0:
                anchor = this.anchorHeight;
                target = dependency.getHeight();
                start = this.targetHeight;
                break;
            case 1:
                anchor = this.anchorWidth;
                target = dependency.getWidth();
                start = this.targetWidth;
                break;
            case 2:
                anchor = this.anchorX;
                target = dependency.getX();
                start = this.targetX;
                break;
            case 3:
                anchor = this.anchorY;
                target = dependency.getY();
                start = this.targetY;
                break;
        }

        // How far the dependency has moved towards its configured target, capped at 1
        float progress = start == Integer.MAX_VALUE ? 0 : Math.abs(target - anchor) / Math.abs(start - anchor);
        if (progress > 1f) {
            progress = 1f;
        }

        applyProgress(child, progress);
    }

    public void applyProgress(V child, float progress) {
        if (this.animation == null) {
            // Translation is a fraction of the distance from start to end: endX 200, startX 50 and
            // progress 0.5 give 75, which puts the left edge at 125.
            float x = this.endX == Integer.MAX_VALUE ? 0f : (this.endX - this.startX) * progress;
            float y = this.endY == Integer.MAX_VALUE ? 0f : (this.endY - this.startY) * progress;

            if (this.endScaleX != Integer.MAX_VALUE || this.endScaleY != Integer.MAX_VALUE) {
                float scaleX = this.endScaleX == Integer.MAX_VALUE ? this.startWidth : this.startWidth + (this.endScaleX - this.startWidth) * progress;
                float scaleY = this.endScaleY == Integer.MAX_VALUE ? this.startHeight : this.startHeight + (this.endScaleY - this.startHeight) * progress;
                // Scale is the interpolated size over the start size; for example, a width of 100
                // going to an end of 60 at progress 1 gives 0.6.
                child.setScaleX(scaleX / this.startWidth);
                child.setScaleY(scaleY / this.startHeight);
                // Views scale about their centre by default, so shifting by half the size change
                // keeps the top-left corner on the translation path; shrinking from 100 to 60
                // shifts x by -20.
                x -= (this.startWidth - scaleX) / 2f;
                y -= (this.startHeight - scaleY) / 2f;
            }

            child.setTranslationX(x);
            child.setTranslationY(y);

            if (this.endAlpha != Float.MAX_VALUE) {
                child.setAlpha(this.startAlpha + (this.endAlpha - this.startAlpha) * progress);
            }

            if (this.endColor != Integer.MAX_VALUE && this.backgroundColor != 0) {
                ArgbEvaluator evaluator = new ArgbEvaluator();
                int newColor = (int) evaluator.evaluate(progress, this.backgroundColor, this.endColor);
                child.setBackgroundColor(newColor);
            }

            if (this.endRotationX != Float.MAX_VALUE) {
                child.setRotationX(this.startRotationX + (this.endRotationX - this.startRotationX) * progress);
            }
            if (this.endRotationY != Float.MAX_VALUE) {
                child.setRotationY(this.startRotationY + (this.endRotationY - this.startRotationY) * progress);
            }
        } else {
            // The animation is clamped to 100 ms and sampled at 100 * progress ms, so progress
            // 0.25 takes the frame at 25 ms.
            animation.setStartTime(0);
            animation.restrictDuration(100);

            Transformation t = new Transformation();
            animation.getTransformation((long) (100 * progress), t);

            // The sampled frame stays on the child through a zero-length animation that fills
            // after.
            child.startAnimation(new TransformationAnimation(t));
        }
        child.requestLayout();
    }

    /**
     * Applies one fixed, precomputed Transformation on every frame, whatever the time.
     */
    private static class TransformationAnimation extends Animation {

        private Transformation transformation;

        public TransformationAnimation(Transformation transformation) {
            this.transformation = transformation;
            // Zero duration with fill-after keeps the transformation applied once the animation
            // has ended.
            setDuration(0);
            setFillAfter(true);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation f) {
            f.compose(transformation);
            super.applyTransformation(interpolatedTime, f);
        }
    }
}
