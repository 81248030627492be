/*
 * Adds to DragItem the on-screen rectangle of the row, kept and returned as the same Rect object,
 * not a copy.
 */
package com.pelvorix.android.ui.drag;

import android.graphics.Rect;

/** A selected row that can be dragged, with where it stands on the screen (its source). */
public class DragInfo extends DragItem {
    private Rect source;

    public void setSource(Rect source) {
        this.source = source;
    }

    public Rect getSource() {
        return source;
    }
}
