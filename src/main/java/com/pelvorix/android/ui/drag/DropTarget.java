/*
 * The callbacks a drop target gets from DragController, all with the same arguments.
 */
package com.pelvorix.android.ui.drag;

/**
 * A view that takes part in a drag started by the DragController: told when the drag enters,
 * moves over and leaves it, and asked whether it takes the drop. x and y are screen
 * coordinates, the offsets are those of the point within the view.
 */
public interface DropTarget {
    /**
     * Called only when the finger lifts, and only after canAcceptDrop returned true for the same
     * point.
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragState dragState, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragState dragState, Object dragInfo);

    void onDragMove(DragSource source, int x, int y, int xOffset, int yOffset, DragState dragState, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragState dragState, Object dragInfo);

    /**
     * Asked only when the finger lifts over this target, not while it moves.
     */
    boolean canAcceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragState dragState, Object dragInfo);
}
