package com.pelvorix.android.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The crown of the premium button in the window tabs: it pulses to draw the eye.
 */
public class CrownView extends ImageView {
    private ObjectAnimator animator;

    public CrownView(Context context) {
        super(context);
    }

    public CrownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pulses the crown repeatCount more times after the first (-1: until stopped).
     */
    public void startCrownAnimation(int repeatCount) {
        stopCrownAnimation();
        animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f));
        animator.setDuration(800);
        animator.setRepeatCount(repeatCount);
        animator.start();
    }

    /** Pulses the crown once, as when the button first shows. */
    public void playCrownAnimation() {
        startCrownAnimation(0);
    }

    public void stopCrownAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCrownAnimation();
        super.onDetachedFromWindow();
    }
}
