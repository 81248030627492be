/*
 * Contract for reporting a RecyclerView's scroll position as a fraction.
 */
package app.analysis;

import android.support.v7.widget.RecyclerView;

public interface ScrollFractionProvider {
    float getScrollFraction(RecyclerView rv);
}
