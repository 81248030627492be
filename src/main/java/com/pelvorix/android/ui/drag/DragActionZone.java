/*
 * Drop target that runs an action when dragged items are released over it, and reports a hover
 * once a drag has stayed over it for 250 ms. onDragEnter presses the view, vibrates and schedules
 * the hover callback on the handler; onDragExit unpresses it and removes that callback; onDrop
 * hands the drop to the listener. The enabled state gates the drag callbacks and acceptance, and
 * also decides whether the image is grayed out. isNearCorner tests a point against the rect corner
 * chosen by position, using the background's intrinsic width as the radius.
 */
package com.pelvorix.android.ui.drag;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.file.android.filemanaget.R;

public class DragActionZone extends LinearLayout implements DropTarget {
    /**
     * Corner code read by isNearCorner: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom;
     * any other value makes isNearCorner return false.
     */
    private int position;
    private OnDropListener dropListener;
    
    /**
     * Created at field initialization, so it posts to the looper of the thread that builds the
     * view, normally the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * The hover callback last posted by onDragEnter, kept so a later enter or exit can cancel it
     * before it runs.
     */
    private Runnable hoverRunnable;
    private Vibrator vibrator;
    
    /**
     * onDrop fires on release over an enabled zone; onDragHover fires 250 ms after the drag
     * enters, unless the drag exits first.
     */
    public interface OnDropListener {
        void onDrop(DragSource source, Object dragInfo);
        void onDragHover (DragSource source, Object dragInfo);
    }
    /**
     * Used to inflate the action zone from XML.
     *
     * @param context The application's context.
     * @param attrs The attributes set containing the view's customization values.
     * @param defStyle Unused.
     */
    @SuppressWarnings("unused")
    public DragActionZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    public DragActionZone(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    
    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }
    
    public void setPosition(int pos) {
        position = pos;
    }

    /**
     * The layout must contain a child with id drag_action_image; whether it is grayed depends on
     * the enabled state at call time, and setEnabled reapplies the filter later.
     */
    public void setImage(Drawable image) {
        ImageView imageView = (ImageView)findViewById(R.id.drag_action_image);
        imageView.setImageDrawable(image);
        if(!isEnabled()) {
            // A multiply of 1 with an added gray turns each pixel into a flat gray while keeping
            // its alpha.
            imageView.setColorFilter(new LightingColorFilter(1, 0xFF888888));
        }
        else {
            imageView.setColorFilter(null);
        }
    }
    
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragState dragState, Object dragInfo) {
        // A disabled zone ignores drops even if one reaches it despite canAcceptDrop returning
        // false.
        if(!isEnabled()) {
            return;
        }
        if(dropListener != null) {
            dropListener.onDrop(source, dragInfo);
        }
    }

	@Override
	public void onDragEnter(final DragSource dragSource, int x, int y, int xOffset, int yOffset,
			DragState dragState, final Object dragInfo) {
		if(!isEnabled()) {
            return;
        }
		setPressed(true);
		// A 40 ms pulse marks the moment the drag enters.
		vibrator.vibrate(40);
		// A new runnable is created for each drag, so it carries the source and drag info of the
		// current drag.
		if(hoverRunnable != null) {
			// Cancels a callback still pending from an earlier enter, so at most one hover is ever
			// waiting.
			handler.removeCallbacks(hoverRunnable);
		}
		hoverRunnable = new Runnable() {
            public void run() {
            	dropListener.onDragHover(dragSource, dragInfo);
            }
        };
		// Fires onDragHover only if no exit or new enter removes it within 250 ms.
		handler.postDelayed(hoverRunnable, 250);
	}
	
	@Override
	public void onDragExit(final DragSource dragSource, int x, int y, int xOffset, int yOffset,
			DragState dragState, final Object dragInfo) {
		if(!isEnabled()) {
            return;
        }
		setPressed(false);
		if(hoverRunnable == null) {
			hoverRunnable = new Runnable() {
	            public void run() {
	            	dropListener.onDragHover(dragSource, dragInfo);
	            }
	        };
		}
		// Removes the pending hover, so a drag that leaves within 250 ms of entering never
		// triggers onDragHover.
		handler.removeCallbacks(hoverRunnable);
	}
	
	@Override
	public void onDragMove(DragSource source, int x, int y, int xOffset, int yOffset,
			DragState dragState, Object dragInfo) {
		
	}

	@Override
	public boolean canAcceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragState dragState, Object dragInfo) {
		// Acceptance follows only the enabled state; position and coordinates are not consulted.
		return isEnabled();
	}
	
	public boolean isNearCorner(Rect rect, int x, int y) {
		boolean result = false;
		// Starting at the threshold means a position outside 0 to 3 fails the strict comparison
		// below.
		int distance = getBackground().getIntrinsicWidth();
		// position: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom
		switch (position) {
			case 0:{
				int deltaX = x - rect.left;
				int deltaY = y - rect.top;
				// Example: rect.left 100, rect.top 50, point (103, 54) gives deltas 3 and 4 and a
				// distance of 5, which counts as near when the background is 48 px wide.
				distance = (int) Math.sqrt(deltaX*deltaX + deltaY*deltaY);
				break;
			}
			case 1:{
				int deltaX = x - rect.right;
				int deltaY = y - rect.top;
				distance = (int) Math.sqrt(deltaX*deltaX + deltaY*deltaY);
				break;
			}
			case 2:{
				int deltaX = x - rect.left;
				int deltaY = y - rect.bottom;
				distance = (int) Math.sqrt(deltaX*deltaX + deltaY*deltaY);
				break;
			}
			case 3:{
				int deltaX = x - rect.right;
				int deltaY = y - rect.bottom;
				distance = (int) Math.sqrt(deltaX*deltaX + deltaY*deltaY);
				break;
			}
		}
		
		if(distance < getBackground().getIntrinsicWidth()) {
			result = true;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Keeps the image tint in step with the enabled state: cleared when enabled, gray when
		// disabled.
		super.setEnabled(enabled);
		ImageView imageView = (ImageView)findViewById(R.id.drag_action_image);
		if(enabled == true) {
			imageView.setColorFilter(null);
		}
		else {
			imageView.setColorFilter(new LightingColorFilter(1, 0xFF888888));
		}
	}

}
