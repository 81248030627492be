/*
 * Lets a context supply the on-screen rectangle that menu panels align against.
 */
package app.analysis;

import android.graphics.Rect;

public interface AnchorBoundsProvider {
    Rect getAnchorBounds();
}
