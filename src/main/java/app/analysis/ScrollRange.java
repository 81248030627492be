/*
 * Holds an immutable pair of floats set once by the constructor; nothing checks that min is not
 * above max.
 */
package app.analysis;

/**
 * The pixel range of a fast scroller's track, from min to max.
 */
public class ScrollRange {

    private final float min;
    private final float max;

    public ScrollRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }
}
