/*
 * Reports vertical scroll progress of a RecyclerView as a fraction, inheriting touch mapping from
 * the base class.
 */
package app.analysis;

import android.support.v7.widget.RecyclerView;

public class VerticalScrollFractionProvider extends BaseTouchFractionProvider {

    public VerticalScrollFractionProvider(ScrollRange range) {
        super(range);
    }

    @Override
    public float getScrollFraction(RecyclerView rv) {
        final int offset = rv.computeVerticalScrollOffset();
        final int extent = rv.computeVerticalScrollExtent();
        final int range = rv.computeVerticalScrollRange();
        // Divides offset by the scrollable distance, e.g. offset 300, extent 500, range 1100 gives
        // 0.5; when range equals extent the divisor is zero and the float result is NaN or
        // infinite.
        return (float) offset / (range - extent);
    }
}
