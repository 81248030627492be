package com.pelvorix.android.ui.drag;

/**
 * The state of a drag under way, handed to the drop targets (which need nothing of it yet).
 */
public class DragState {
}
