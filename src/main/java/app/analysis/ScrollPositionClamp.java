/*
 * Scales a fraction by the range's max and clamps it into min..max; e.g. 0.5 with range 0..400
 * gives 200.
 */
package app.analysis;

public class ScrollPositionClamp {

    private final ScrollRange range;

    public ScrollPositionClamp(ScrollRange range) {
        this.range = range;
    }

    public float clampScaled(float pos) {
        return Math.max(range.getMin(), Math.min(pos * range.getMax(), range.getMax()));
    }

}
