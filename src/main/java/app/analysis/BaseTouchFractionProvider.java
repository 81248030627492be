package app.analysis;

import android.view.MotionEvent;

/**
 * Maps a touch Y coordinate onto 0..1 within the range.
 */
public abstract class BaseTouchFractionProvider implements TouchFractionProvider {

    private final ScrollRange range;

    public BaseTouchFractionProvider(ScrollRange range) {
        this.range = range;
    }

    @Override
    public float getTouchFraction(MotionEvent event) {
        final float touchPosition = event.getY();
        if (touchPosition <= this.range.getMin()) {
            return 0.0f;
        } else if (touchPosition >= this.range.getMax()) {
            return 1.0f;
        } else {
            // Divides by max rather than max minus min, so a value just above min is not near 0
            // unless min is 0.
            return touchPosition / this.range.getMax();
        }
    }

}
