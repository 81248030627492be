/*
 * Holds one grid item's position, view and drag bitmap; the setters store values as given, and
 * release ends the item's use.
 */
package com.pelvorix.android.ui.drag;

import android.graphics.Bitmap;

/**
 * A selected grid item that can be dragged: its position, its view and the picture of that view
 * that follows the finger.
 */
public class DragItem {
    private int position;
    private DragGrid view;
    private Bitmap dragView;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public DragGrid getView() {
        return view;
    }

    public void setView(DragGrid view) {
        this.view = view;
    }

    public Bitmap getDragView() {
        return dragView;
    }

    public void setDragView(Bitmap dragView) {
        this.dragView = dragView;
    }

    /** Frees the picture; the item is not used again. */
    public void release() {
        // Recycling frees the bitmap's pixels; both fields are nulled so a second release does
        // nothing more, while position is kept.
        if (dragView != null) {
            dragView.recycle();
            dragView = null;
        }
        view = null;
    }
}
