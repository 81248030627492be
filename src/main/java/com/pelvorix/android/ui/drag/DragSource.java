package com.pelvorix.android.ui.drag;

/**
 * Where a drag starts (a page whose selected files are dragged); handed to the drop targets.
 */
public interface DragSource {
}
