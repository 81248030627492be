/*
 * Turns a touch's vertical position into a fraction from 0 to 1 of a ScrollRange, leaving the
 * scroll-based fraction to subclasses.
 */
package app.analysis;

import android.view.MotionEvent;

public abstract class BaseTouchFractionProvider implements TouchFractionProvider {

    private final ScrollRange range;

    public BaseTouchFractionProvider(ScrollRange range) {
        this.range = range;
    }

    @Override
    public float getTouchFraction(MotionEvent event) {
        final float touchPosition = event.getY();
        // Touches at or beyond either bound clamp to 0 or 1, so the division runs only when min <
        // max; e.g. min 100, max 300, y 150 gives 0.25.
        if (touchPosition <= this.range.getMin()) {
            return 0.0f;
        } else if (touchPosition >= this.range.getMax()) {
            return 1.0f;
        } else {
            // Maps the position between min and max linearly onto 0..1.
            return (touchPosition - this.range.getMin()) / (this.range.getMax() - this.range.getMin());
        }
    }

}
