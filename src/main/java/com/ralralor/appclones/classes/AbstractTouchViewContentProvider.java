/*
 * On each activity resume, this code moves the root view's children into a gesture overlay so that
 * taps and long presses can be matched to the view under the finger and passed to subclass hooks.
 * getAllChildren and isPointInsideView do the hit test: they list the view tree breadth-first,
 * scan the list from its end, and take the first view whose on-screen bounds hold the raw touch
 * point. Every touch goes to a GestureDetector first, and shouldDispatchEvent then decides whether
 * it reaches the wrapped views. A marker subclass of the overlay lets a later resume see that the
 * overlay is already in place.
 */
package com.ralralor.appclones.classes;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses override onClick, onLongClick and shouldDispatchEvent; the base versions do nothing
 * or let every event through.
 */
public abstract class AbstractTouchViewContentProvider extends AbstractActivityContentProvider {
    private static final String TAG = AbstractTouchViewContentProvider.class.getSimpleName();

    /**
     * Returns rootView plus all of its descendants, parents before children; a root that is not a
     * group gives a one-element list.
     */
    protected List<View> getAllChildren(View rootView) {
        List<View> views = new ArrayList<>();
        List<View> queue = new ArrayList<>();
        queue.add(rootView);
        while (!queue.isEmpty()) {
            // Dequeuing with remove(0) shifts the ArrayList, so each step costs time linear in the
            // queue length.
            View child = queue.remove(0);
            views.add(child);
            if (child instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) child;
                for (int ii = 0, size = parent.getChildCount(); ii < size; ++ii) {
                    queue.add(parent.getChildAt(ii));
                }
            }
        }
        return views;
    }

    /**
     * The view's position is taken in screen coordinates, so x and y must be raw values such as
     * getRawX. The bounds are strict: for a view at (100, 200) that is 50 wide, x values of 100
     * and 150 fall outside and 101 to 149 fall inside.
     */
    protected boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        return x > viewX && x < viewX + view.getWidth() && y > viewY && y < viewY + view.getHeight();
    }

    @Override
    protected void onActivityResumed(final Activity activity) {
        final View rootView = getRootView(activity);
        Log.i(TAG, "onActivityResumed; rootView: " + rootView);
        // Only a ViewGroup root can host the overlay; any other root is left as it is.
        if (rootView instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            ViewGroup rootGroup = (ViewGroup) rootView;
            for (int ii = 0, size = rootGroup.getChildCount(); ii < size; ++ii) {
                View child = rootGroup.getChildAt(ii);
                // Returns before any view is removed, so a second resume neither wraps the
                // children twice nor empties the root.
                if (child instanceof MyGestureOverlayView) {
                    Log.i(TAG, "onActivityResumed; MyGestureOverlayView already added");
                    return;
                }
                children.add(child);
            }
            // re-parent the existing children into an overlay that intercepts touches
            rootGroup.removeAllViews();
            GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener() {
                // returns the last (deepest) view in breadth-first order that contains the touch point
                private View findView(MotionEvent event) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // The list is rebuilt on every call, so views added or removed after the
                    // resume are still found.
                    List<View> allChildren = getAllChildren(rootView);
                    for (int ii = allChildren.size() - 1; ii >= 0; --ii) {
                        View view = allChildren.get(ii);
                        if (isPointInsideView(x, y, view)) {
                            return view;
                        }
                    }
                    return null;
                }
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown makes the detector track the gesture, so
                    // onSingleTapUp and onLongPress can fire.
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View view = findView(e);
                    if (view != null) {
                        onClick(view, e);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View view = findView(e);
                    if (view != null) {
                        onLongClick(view, e);
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return true;
                }
            });

            GestureOverlayView gestureOverlayView = new MyGestureOverlayView(activity) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    // The detector sees every event, including those that shouldDispatchEvent then
                    // blocks, so the hooks still run while the wrapped views get no touch;
                    // returning true marks a blocked event as consumed.
                    gestureDetector.onTouchEvent(ev);
                    if (!shouldDispatchEvent(ev)) {
                        return true;
                    }
                    return super.dispatchTouchEvent(ev);
                }
            };
            // Hides the drawn gesture trail so that the overlay itself is not seen.
            gestureOverlayView.setGestureVisible(false);
            rootGroup.addView(gestureOverlayView);
            // The children were detached by removeAllViews, so addView accepts them, and they are
            // added back in their old order.
            for (View child : children) {
                gestureOverlayView.addView(child);
            }
        }
    }

    protected void onClick(View view, MotionEvent e) {
    }

    protected void onLongClick(View view, MotionEvent e) {
    }

    protected boolean shouldDispatchEvent(MotionEvent e) {
        return true;
    }

    /**
     * Serves as a type to test with instanceof when the code checks for an overlay that is already
     * present.
     */
    private static class MyGestureOverlayView extends GestureOverlayView {
        public MyGestureOverlayView(Context context) {
            super(context);
        }
    }
}
