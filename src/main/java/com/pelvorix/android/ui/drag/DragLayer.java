package com.pelvorix.android.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A ViewGroup that coordinates dragging across its descendants
 */
public class DragLayer extends FrameLayout {

    DragController dragController;
    
    /**
     * Used to create a new DragLayer from XML.
     * 
     * @param context The application's context.
     * @param attrs The attributes set containing the view's customization values.
     */
    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without a controller the layer behaves as a plain FrameLayout for keys, touches and
     * unhandled moves.
     */
    public void setDragController(DragController controller) {
        dragController = controller;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	try {
	        // The controller sees keys first; only unconsumed keys reach normal dispatch.
	        return dragController != null ? (dragController.onKeyEvent(event) || super.dispatchKeyEvent(event)) : super.dispatchKeyEvent(event);
    	}
    	catch(IllegalStateException e)
    	{
    		// An IllegalStateException during dispatch is swallowed and the key is reported as
    		// handled.
    		return true;
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController != null ? dragController.onInterceptTouch(ev) : super.onInterceptTouchEvent(ev);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController != null ? dragController.onTouch(ev) : super.onTouchEvent(ev);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return dragController != null ? dragController.onUnhandledMove(focused, direction) : super.dispatchUnhandledMove(focused, direction);
    }
}
