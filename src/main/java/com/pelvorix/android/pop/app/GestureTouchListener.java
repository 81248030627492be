/*
 * Turns two-finger pinches on a view into a single onPinchOpen or onPinchClose call and passes
 * one-finger events to an optional forward listener. onTouch keeps state across events: the finger
 * distance when the pinch began, and whether a callback has already fired. Each pinch therefore
 * reports at most once, until a one-finger event resets that state. Subclasses choose through
 * isGestureEnabled whether anything is intercepted, and through isScaleEnabled whether only steep
 * pinches count.
 */
package com.pelvorix.android.pop.app;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

@TargetApi(8)
public abstract class GestureTouchListener implements View.OnTouchListener {
	private View.OnTouchListener nextListener = null;

	// gesture constants
	private static final int GESTURE_NONE = -1;
	private static final int GESTURE_SINGLE_TOUCH = 1;
	private static final int GESTURE_MULTI_TOUCH = 2;

	private int gesture = GESTURE_NONE;
	private float touchDistance = 0;
	/**
	 * The finger distance must change by more than this many coordinate units before a pinch
	 * callback fires.
	 */
	private float mGestureThreshold = 40;
	private boolean gestureFired = false;
	
	private PointF firstFinger;
	private PointF secondFinger;
	
	public abstract boolean isGestureEnabled();
	public abstract boolean isScaleEnabled();

	public abstract void onPinchOpen();

	public abstract void onPinchClose();
	
	/**
	 * @return result of onTouch when the event is not handled as a gesture
	 */
	public boolean defaultTouchResult() {
		return false;
	}

	public GestureTouchListener() {
	}

	public GestureTouchListener(View.OnTouchListener forwardListener) {
		nextListener = forwardListener;
	}

	@SuppressWarnings({ "deprecation", "unused" })
	public boolean onTouch(View v, MotionEvent event) {
		if (isGestureEnabled()) {
			final int action = event.getAction();
			final int pointerCount = event.getPointerCount();
			final boolean bMultiTouch = pointerCount >= 2;
			// Any one-pointer event clears the pinch state, so the next two-finger contact
			// measures a fresh baseline.
			if (!bMultiTouch) {
				gestureFired = false;
				touchDistance = 0;
				if ((action == MotionEvent.ACTION_DOWN) || 
						(action == MotionEvent.ACTION_MOVE)) {
					gesture = GESTURE_SINGLE_TOUCH;
				}
				if (nextListener != null)
					return nextListener.onTouch(v, event);
			} else if(pointerCount == 2){
				float x=event.getX(0)-event.getX(1);
				float y=event.getY(0)-event.getY(1);
				float distance=(float)Math.sqrt(x*x+y*y);
				
				firstFinger=new PointF(event.getX(0), event.getY(0));
				secondFinger=new PointF(event.getX(1), event.getY(1));
				
				// When the second finger lands, the baseline distance is recorded and a cancel is
				// sent to the view so it drops the one-finger interaction in progress.
				if (action == MotionEvent.ACTION_POINTER_2_DOWN) {
					gestureFired = false;
					touchDistance = distance;
					event.setAction(MotionEvent.ACTION_CANCEL);
		            v.onTouchEvent(event);
		            return true;
				}
				try {
					// A zero baseline means the pointer-down was not seen, so the first two-finger
					// move becomes the baseline.
					if (0 == touchDistance) {
						touchDistance = distance;
					}
					
					// With scaling enabled, only finger pairs whose connecting line is at least 45
					// degrees from horizontal count as pinches. Other pairs are still consumed,
					// but no callback fires.
					if(!isScaleEnabled() || isVerticalGesture(firstFinger, secondFinger)){
						gesture = GESTURE_MULTI_TOUCH;//consumed as a multi-touch gesture
					
						// Example: with a baseline of 100, a distance of 145 opens (45 > 40), a
						// distance of 55 closes, and anything from 60 to 140 does nothing.
						if (distance - touchDistance > mGestureThreshold) {
							if (!gestureFired) {
								onPinchOpen();
								gestureFired = true;
							}
						} else if (touchDistance - distance > mGestureThreshold) {
							if (!gestureFired) {
								onPinchClose();
								gestureFired = true;
							}
						}
					}
				} catch(Exception ex) {
					
				}
				return true;
			} 
			// Three or more pointers are consumed only if the last recognised gesture was
			// multi-touch.
			if(gesture == GESTURE_MULTI_TOUCH)
				return true;
		}
		return defaultTouchResult();
	}
	
	/**
	 * Gives the angle of the p1-p2 line in degrees, between -90 and 90. Equal x values are handled
	 * apart to avoid dividing by zero. Example: (0,0) and (10,10) give atan(1), which is 45.
	 */
	private float angleBetween(PointF p1, PointF p2){
		if(p1.x == p2.x){
			return p1.y>p2.y ? 90f : -90f;
		}
		
		return (float) (Math.atan((p1.y-p2.y)/(p1.x-p2.x))*180/Math.PI);
	}
	
	private boolean isVerticalGesture(PointF p1, PointF p2){
		return Math.abs(angleBetween(p1, p2)) >= 45;
	}
}
