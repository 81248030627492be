/*
 * A FrameLayout that acts as a drag source and keeps the DragController set on it, handing it back
 * on request; it starts and handles no drag itself.
 */
package com.pelvorix.android.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A grid item's view from which its file can be dragged, through the controller it is given.
 */
public class DragGrid extends FrameLayout implements DragSource {
    /**
     * Null until setDragController is called.
     */
    private DragController dragController;

    public DragGrid(Context context) {
        super(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        this.dragController = controller;
    }

    public DragController getDragController() {
        return dragController;
    }
}
