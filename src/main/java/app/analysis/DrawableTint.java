/*
 * Sets a tint color on a drawable through the support library's DrawableCompat, changing that
 * drawable itself; apply is only another name for applyTint.
 */
package app.analysis;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tints a drawable in place, as the menus do for icons that are already wrapped.
 */
public class DrawableTint {

    public static void applyTint(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    public static void apply(Drawable drawable, int color) {
        applyTint(drawable, color);
    }
}
