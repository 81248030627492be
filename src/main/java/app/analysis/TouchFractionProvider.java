/*
 * Adds a touch-position fraction to the scroll fraction contract.
 */
package app.analysis;

import android.view.MotionEvent;

public interface TouchFractionProvider extends ScrollFractionProvider {
    float getTouchFraction(MotionEvent event);
}
