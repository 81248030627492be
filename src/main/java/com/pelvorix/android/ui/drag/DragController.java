/*
 * Keeps the drag under way as its source, its dragInfo and the last target under the finger; a
 * non-null source means a drag is running. Drop targets must be registered again before each drag,
 * because ending a drag clears them. While dragging, the controller intercepts and consumes every
 * touch, hit-tests the targets in registration order and sends the enter, move, exit and drop
 * calls. DragListener hears of the start in startDrag and of the end in endDrag.
 */
package com.pelvorix.android.ui.drag;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a drag over its DragLayer: once started, the layer's touches move it over the drop
 * targets, which are told as it enters, moves and leaves them; lifting the finger drops it on
 * the target under it when that target accepts. Back cancels the drag.
 */
public class DragController {
    /** Told when a drag starts and when it ends (dropped or not). */
    public interface DragListener {
        void onDragStart(DragSource source, Object dragInfo);

        void onDragEnd();
    }

    private final List<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private final DragState dragState = new DragState();
    private DragListener listener;
    private DragSource source;
    private Object dragInfo;
    private DropTarget lastTarget;

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    /** A view from which a drag can start; the drag itself starts through startDrag, so nothing is kept. */
    public void addDragSource(DragSource source) {
    }

    public boolean isDragging() {
        return source != null;
    }

    public void startDrag(DragSource source, Object dragInfo) {
        this.source = source;
        this.dragInfo = dragInfo;
        if (listener != null) {
            listener.onDragStart(source, dragInfo);
        }
    }

    public boolean onKeyEvent(KeyEvent event) {
        // Any back key event, down or up, ends a running drag and is consumed; later back events
        // pass through since the drag is over.
        if (isDragging() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            endDrag();
            return true;
        }
        return false;
    }

    public boolean onInterceptTouch(MotionEvent ev) {
        return isDragging();
    }

    public boolean onTouch(MotionEvent ev) {
        if (!isDragging()) {
            return false;
        }
        // Raw coordinates are screen coordinates, matching getLocationOnScreen below.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        int[] loc = new int[2];
        DropTarget target = null;
        for (DropTarget t : dropTargets) {
            // Every target must be a View, or this cast throws. The first shown target containing
            // the point wins, with the right and bottom edges excluded.
            View v = (View) t;
            v.getLocationOnScreen(loc);
            if (v.isShown() && x >= loc[0] && y >= loc[1] && x < loc[0] + v.getWidth() && y < loc[1] + v.getHeight()) {
                target = t;
                break;
            }
        }
        // loc holds the last target checked: the hit target, or with no hit the last registered
        // one (0,0 when there are none). Example: a target at (100,200) touched at (130,260) gives
        // offsets 30 and 60.
        int xOffset = x - loc[0];
        int yOffset = y - loc[1];
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            // A cancel ends the drag without onDragExit for the current target.
            endDrag();
        } else if (target != lastTarget) {
            if (lastTarget != null) {
                lastTarget.onDragExit(source, x, y, xOffset, yOffset, dragState, dragInfo);
            }
            if (target != null) {
                target.onDragEnter(source, x, y, xOffset, yOffset, dragState, dragInfo);
            }
            lastTarget = target;
        } else if (target != null) {
            target.onDragMove(source, x, y, xOffset, yOffset, dragState, dragInfo);
        }
        if (action == MotionEvent.ACTION_UP) {
            // On lift the drop happens only on an accepting target, after this event's enter or
            // move; the drag ends either way.
            if (target != null && target.canAcceptDrop(source, x, y, xOffset, yOffset, dragState, dragInfo)) {
                target.onDrop(source, x, y, xOffset, yOffset, dragState, dragInfo);
            }
            endDrag();
        }
        return true;
    }

    public boolean onUnhandledMove(View focused, int direction) {
        return false;
    }

    private void endDrag() {
        // State is cleared before onDragEnd, so isDragging() is already false inside it.
        source = null;
        dragInfo = null;
        lastTarget = null;
        dropTargets.clear();
        if (listener != null) {
            listener.onDragEnd();
        }
    }
}
