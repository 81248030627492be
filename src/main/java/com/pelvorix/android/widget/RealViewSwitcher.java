/*
 * Pages a row of child views horizontally under finger drags, with optional wrap-around between
 * the last and first page. Children are laid out side by side, shifted right by one page when
 * circular so an empty slot sits at each end; during a drag the first or last child is moved into
 * that slot so the neighbour across the wrap shows. onInterceptTouchEvent decides when a
 * horizontal drag starts, onTouchEvent moves the scroll position and on release calls
 * snapToScreen, which starts the Scroller animation. computeScroll drives that animation and, when
 * it ends, commits targetScreen to currentScreen, puts moved children back and notifies the
 * listener.
 */
package com.pelvorix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.ViewAnimator;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.WindowListManager;

public class RealViewSwitcher extends ViewAnimator {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);

		void onScrollStarted(int screen);

		void onScrollToScreen(int screen);

		// 刷新tab头部
		void onScreenChanged(int screen);

		// 页面滑动过程中，onScroll is 滑动偏移；
		// 0是刚开始，-1/1是完全移动到另一个屏幕
		void onScrolled(int currentScreen, float onScreenOffset);
	}

	/**
	 * Minimum horizontal fling speed, in pixels per second as computed in onTouchEvent, that moves
	 * one page instead of snapping to the nearest.
	 */
	protected static final int SNAP_VELOCITY = 300;

	/**
	 * Marks that no snap is pending; kept below -1 because -1 is a valid wrap target meaning the
	 * last screen.
	 */
	private static final int INVALID_SCREEN = -2;

	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	private float lastMotionX;

	private float lastMotionY;

	private VelocityTracker velocityTracker;

	public int touchSlop;

	protected Scroller scroller;

	private static final int TOUCH_STATE_REST = 0;

	private static final int TOUCH_STATE_SCROLLING = 1;

	private int touchState = TOUCH_STATE_REST;

	protected int currentScreen = 0;

	/**
	 * Screen the running snap ends on; may be -1 or screenCount during a wrap, which computeScroll
	 * maps back into range.
	 */
	protected int targetScreen = INVALID_SCREEN;

	/**
	 * Last screen reported through onScreenChanged; reset by addView and removeViewAt so the next
	 * settled screen is reported again.
	 */
	private int lastNotifiedScreen = INVALID_SCREEN;

	/**
	 * Makes the first onMeasure jump to currentScreen's offset.
	 */
	private boolean needsScrollToCurrent = true;

	private int pageWidth = 0;

	private int screenCount = 0;

	/**
	 * Screen under the middle of the view during a drag, updated in onTouchEvent.
	 */
	private int touchScreen = -1;

	private Context context = null;

	/**
	 * Wrap-around as requested by the caller; circular is the effective value, forced off while
	 * there are fewer than two children.
	 */
	private boolean circularEnabled = true;

	private boolean scrollLeftEnabled = true;

	private boolean scrollRightEnabled = true;

	protected boolean circular = true;

	/**
	 * True while the last child sits in the leading slot at x 0; rightRecycled is true while the
	 * first child sits in the trailing slot.
	 */
	private boolean leftRecycled = false;

	private boolean rightRecycled = false;

	/**
	 * Set when children are added or removed so the next onMeasure recounts screens.
	 */
	private boolean needsRelayout = true;

	/**
	 * When enabled, a touch landing while a switch is still settling is intercepted at once;
	 * switchControlActive is set when a drag starts and cleared by computeScroll when the switch
	 * ends.
	 */
	private boolean switchControlable = false;

	private boolean switchControlActive = false;
	
	protected OnScreenSwitchListener listener = null;

	/**
	 * Widths of edge strips whose touches are left to children; with -1 no on-screen touch is
	 * excluded.
	 */
	private int leftMargin = -1;

	private int rightMargin = -1;

	float touchStartX = -1;


	public RealViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public void setSwitchControlable(boolean enable) {
		this.switchControlable = enable;
	}

	@SuppressLint("NewApi")
    private void initView() {

		scroller = new Scroller(getContext());
		scroller.setFriction(0.6f);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Maps a screen to its scrollX: negative screens give the leading slot at 0, screens at or
	 * past screenCount give the trailing slot. With pageWidth 100, three screens and circular on,
	 * screen 0 gives 100, screen 2 gives 300, screen 3 gives 400; with circular off screen 0 gives
	 * 0.
	 */
	private int getScreenOffset(int screen) {
		if (screen < 0)
			return 0;

		return (screen >= screenCount) ? (screen + 1) * pageWidth
				: (circular ? pageWidth : 0) + screen * pageWidth;
	}

	/**
	 * Applies at once, but updateScreenCount and onMeasure turn circular back off with fewer than
	 * two children.
	 */
	public void setCircular(boolean circular1) {
		circularEnabled = circular1;
		circular = circularEnabled;

	}

	public void setScrollRightEnabled(boolean enable) {
		scrollRightEnabled = enable;
	}

	public void setScrollLeftEnabled(boolean enable) {
		scrollLeftEnabled = enable;
	}

	/**
	 * Every page is as wide as the width spec; a width change rescrolls to the current screen's
	 * new offset.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {

			int oldPageWidth = pageWidth;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			pageWidth = MeasureSpec.getSize(widthMeasureSpec);
			// Wrap-around needs at least two pages.
			if (getChildCount() < 2
					|| (needsRelayout == false && screenCount < 2)) {
				circular = false;
			}
			if (needsRelayout) {
				needsRelayout = false;
				updateScreenCount();
			}

			if (needsScrollToCurrent || oldPageWidth != pageWidth) {
				scrollTo(getScreenOffset(currentScreen), 0);
				needsScrollToCurrent = false;
			}
		} catch (NullPointerException npe) {
			// ignored
		}
	}

	/**
	 * Places children edge to edge by measured width, starting one page in when circular so the
	 * leading slot stays free for moveLastToStart.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int offset = circular ? pageWidth : 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				int w = v.getMeasuredWidth();

				v.layout(offset, 0, offset + w, v.getMeasuredHeight());
				offset += w;
			}
		}
	}

	/**
	 * Parks the first child just right of the last screen, the slot getScreenOffset(screenCount)
	 * scrolls to; with pageWidth 100 and three screens its left becomes 100 + 300 = 400.
	 */
	private void moveFirstToEnd() {
		View v = getChildAt(0);
		if (v != null) {
			v.layout(v.getWidth() + getScreenOffset(screenCount - 1), v.getTop(), v
			                .getWidth()
			                * 2 + getScreenOffset(screenCount - 1), v.getBottom());
			rightRecycled = true;
		}
	}

	/**
	 * Returns the first child to its onLayout position one page in.
	 */
	private void restoreFirstChild() {
		View v = getChildAt(0);
		if (v != null) {
			v.layout(pageWidth, v.getTop(), v.getWidth() + pageWidth,
			        v.getBottom());
			rightRecycled = false;
		}
	}

	/**
	 * Puts the last child in the leading slot at x 0, where a snap to screen -1 ends.
	 */
	private void moveLastToStart() {
		View v = getChildAt(screenCount - 1);
		if (v != null) {
			v.layout(0, v.getTop(), v.getWidth(), v.getBottom());
			leftRecycled = true;
		}
	}

	/**
	 * Returns the last child to its normal screen offset.
	 */
	private void restoreLastChild() {
		View v = getChildAt(screenCount - 1);
		if (v != null) {
			v.layout(getScreenOffset(screenCount - 1), v.getTop(), v.getWidth()
			                + getScreenOffset(screenCount - 1), v.getBottom());
			leftRecycled = false;
		}
	}

	/**
	 * Returns true once a drag is judged horizontal so the rest of the gesture goes to
	 * onTouchEvent; until then touches pass to children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 1) {
			return false;
		}
		final int action = ev.getAction();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.clear();
		}

		velocityTracker.addMovement(ev);

		float xx = ev.getX();

		if (action == MotionEvent.ACTION_DOWN) {
			touchStartX = xx;
		}

		// Gestures that began inside an edge margin are not intercepted; touchStartX is only set
		// on ACTION_DOWN, so later events are judged by where the gesture began.
		if (touchStartX <= leftMargin) {
			return false;
		}
		if (touchStartX >= getWidth() - rightMargin) {
			return false;
		}

		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
			if (switchControlable && switchControlActive) {
				return true;
			}
			final float x = ev.getX();
			final float y = ev.getY();
			lastMotionX = x;
			lastMotionY = y;
			// Pointer 0 is followed for the rest of the gesture.
			activePointerId = ev.getPointerId(0);

			// Stopping the animation leaves targetScreen set, so computeScroll still commits it on
			// its next call.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				switchControlActive = false;
			}
			touchState = TOUCH_STATE_REST;
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (switchControlable && switchControlActive) {
				return true;
			}
			touchState = TOUCH_STATE_REST;
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		case MotionEvent.ACTION_MOVE:
			final int activePointerIndex = ev.findPointerIndex(activePointerId);
			if (activePointerIndex == -1)
				return false;
			final float x = ev.getX(activePointerIndex);
			// A locked direction rejects movement that way
			final int transX = (int) Math.abs(x - lastMotionX);
			if (isRightSlideLocked() && x > lastMotionX) {

				return false;
			}
			if (isLeftSlideLocked() && x < lastMotionX) {
				return false;
			}
			final int transY = (int) Math.abs(ev
			                .getY(activePointerIndex) - lastMotionY);

			// A drag becomes a scroll only past the system touch slop, at least as horizontal as
			// vertical, and with a single finger.
			final boolean touchSlop = ((transX > this.touchSlop) && transX >= transY);
			if (touchSlop && ev.getPointerCount() == 1) {
				touchState = TOUCH_STATE_SCROLLING;
				if (listener != null) listener.onScrollStarted(currentScreen);
				switchControlActive = true;
			} else {
				// Otherwise a view resting between pages is snapped back onto one.
				int scrollX = getScrollX();
				if (scrollX % getWidth() != 0) {
					snapToNearestScreen();
				}
			}
			break;
		}

		return (touchState != TOUCH_STATE_REST);
	}

	public void setSlideMargins(int left, int right) {
		leftMargin = left;
		rightMargin = right;
	}

	/**
	 * Moves the scroll position during a drag and picks the target page on release; lastMotionX is
	 * seeded by onInterceptTouchEvent's ACTION_DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		float xx = ev.getX();
		if (action == MotionEvent.ACTION_DOWN) {
			touchStartX = xx;
		}
		if (touchStartX <= leftMargin) {
			return false;
		}
		if (touchStartX >= getWidth() - rightMargin) {
			return false;
		}

		switch (action) {

		case MotionEvent.ACTION_DOWN:

			if (switchControlable && switchControlActive) {
				touchScreen = currentScreen;
				return true;
			}
			touchScreen = currentScreen;

			break;

		case MotionEvent.ACTION_UP:

			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker1 = velocityTracker;
				// Pixels per second; positive means the finger moved right, toward earlier
				// screens.
				velocityTracker1.computeCurrentVelocity(1000);

				int initialVelocity = (int) velocityTracker1.getXVelocity();

				// A rightward fling goes back one screen, in circular mode even from screen 0 to
				// -1, which wraps to the last; it only does so if the view sits left of the
				// current child's left edge, otherwise it snaps to the nearest.
				if ((initialVelocity > SNAP_VELOCITY) && (circular ? currentScreen
				                >= 0
				                : currentScreen > 0)) {
					int xPos = -1;

					try {
						xPos = getChildAt(currentScreen).getLeft();

					} catch (Exception e) {
						e.printStackTrace();

						snapToNearestScreen();

						break;
					}
					if (xPos > getScrollX())
						snapToScreen(currentScreen - 1);
					else
						snapToNearestScreen();
				} else if ((initialVelocity < -SNAP_VELOCITY)
				                && (circular ? currentScreen < screenCount
				                                : currentScreen < screenCount - 1)) {
					// Leftward fling: forward one screen, up to screenCount when circular, which
					// wraps to 0, if the view was dragged right of the current child.
					int xPos = -1;

					try {
						xPos = getChildAt(currentScreen).getLeft();
					} catch (Exception e) {
						e.printStackTrace();

						snapToNearestScreen();

						break;
					}
					if (xPos < getScrollX())
						snapToScreen(currentScreen + 1);
					else
						snapToNearestScreen();
				} else {
					snapToNearestScreen();
				}

				final VelocityTracker velocityTracker2 = velocityTracker;
				if (velocityTracker2 != null) {
					velocityTracker2.recycle();
					velocityTracker = null;
				}
			}
			touchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_MOVE:

			if (touchState != TOUCH_STATE_SCROLLING) {
				// Here only the horizontal distance is tested against the slop.
				final int transX = (int) Math.abs(xx - lastMotionX);
				if (isRightSlideLocked() && xx > lastMotionX) {
					return false;
				}
				if (isLeftSlideLocked() && xx < lastMotionX) {
					return false;
				}
				final boolean touchSlop = (transX > this.touchSlop);
				if (touchSlop) {
					if (listener != null) {
						listener.onScrollStarted(currentScreen);
					}
					switchControlActive = true;
					touchState = TOUCH_STATE_SCROLLING;

				}
			}

			if (touchState == TOUCH_STATE_SCROLLING) {

				// Positive when the finger moves left, which scrolls toward later screens.
				int diff = (int) (lastMotionX - xx);
				lastMotionX = xx;
				int scrollX = getScrollX();

				// A move past the current screen's offset in a disabled direction is dropped,
				// though the event is still consumed.
				if ((scrollX + diff < getScreenOffset(currentScreen) && !scrollLeftEnabled)
				                || (scrollX + diff > getScreenOffset(currentScreen) && !scrollRightEnabled)) {
					// Simply return if scroll is not enabled
					return true;
				}

				if (diff < 0) {
					if (scrollX > 0) {
						// Crossing below screen 0's offset brings the last child into the leading
						// slot; moving back between screens 0 and 1 returns the first child if it
						// was parked at the end.
						if (circular) {
							if (scrollX + diff < getScreenOffset(0)) {
								if (!leftRecycled)
									moveLastToStart();
							} else if (scrollX + diff < getScreenOffset(1)) {
								if (rightRecycled)
									restoreFirstChild();

							}
						}

						// Clamped so scrollX never drops below 0: at scrollX 30 a diff of -50
						// scrolls by -30.
						scrollBy(Math.max(-scrollX, diff), 0);

					}
				} else if (diff > 0) {
					// Mirror of the left case: passing the last screen's offset parks the first
					// child in the trailing slot, and coming back within the last two pages
					// restores the last child.
					if (circular) {
						if (scrollX + diff > getScreenOffset(screenCount - 1)) {
							if (!rightRecycled)
								moveFirstToEnd();

						} else if (scrollX + diff > getScreenOffset(screenCount - 1)
						                - pageWidth) {
							if (leftRecycled)
								restoreLastChild();

						}
					}

					// Right edge of the content: the parked first child, the last screen's page
					// when the last child is parked at the start, or else the last child.
					int limit = 0;

					try {
						if (screenCount > 0) {
							if (rightRecycled)
								limit = getChildAt(0).getRight();
							else if (leftRecycled)
								limit = getScreenOffset(screenCount - 1)
								                + pageWidth;
							else
								limit = getChildAt(screenCount - 1).getRight();
						}
					} catch (Exception e) {
						e.printStackTrace();

					}

					// How far the view's right edge may still move; with width 100, limit 500 and
					// scrollX 380, a diff of 50 moves only 20.
					int remaining = limit - scrollX - getWidth();
					if (remaining > 0) {
						scrollBy(Math.min(remaining, diff), 0);
					}
				}

				// 滑动变更屏幕
				if (listener != null) {
					// Rounds to the nearest page, then in circular mode drops the leading slot and
					// wraps; with pageWidth 100 and three screens, scrollX 420 gives 4, then 3,
					// wrapped to 0.
					int screen = (getScrollX() + (pageWidth / 2)) / pageWidth;
					if (circular) {
						screen--;
						if (screen < 0) {
							screen = screenCount - 1;
						} else if (screen >= screenCount) {
							screen = 0;
						}
					}
					if (touchScreen != screen && screen < screenCount && screen >= 0) {
						touchScreen = screen;
					}
				}

			}
			break;

		case MotionEvent.ACTION_CANCEL:

			// A cancelled drag settles on the nearest page.
			snapToNearestScreen();

			final VelocityTracker velocityTracker3 = velocityTracker;
			if (velocityTracker3 != null) {
				velocityTracker3.recycle();
				velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}


	/**
	 * Rounds the scroll position to the closest page by view width; in circular mode the result
	 * moves down one for the leading slot and may be -1 or screenCount, which snapToScreen treats
	 * as wrap targets. Width 100, scrollX 40, circular gives (40 + 50) / 100 = 0, so screen -1.
	 */
	public void snapToNearestScreen() {
		final int screenWidth = getWidth();
		// Scroll from current position
		int nearestScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(circular ? nearestScreen - 1 : nearestScreen);
	}

	/**
	 * Ignored while an earlier snap still animates. The raw target is kept so the animation ends
	 * in the slot it aimed at; the listener gets the wrapped screen.
	 */
	public void snapToScreen(int whichScreen) {

		if (!scroller.isFinished()) return;

		targetScreen = whichScreen;
		int newScreen = targetScreen < 0 ?  screenCount - 1 : targetScreen >= screenCount ? 0 : whichScreen;

		if (listener != null) listener.onScrollToScreen(newScreen);
				
		int scrollX = getScreenOffset(whichScreen);
		int delta = scrollX - getScrollX();

		// One second per page of distance, capped at 200 ms: 10 px on a 100 px page takes 100 ms,
		// anything over 20 px takes 200 ms.
		final int duration = Math.min(Math.abs(delta) * 1000 / pageWidth, 200);

		scroller.startScroll(getScrollX(), 0, delta, 0, duration);

		invalidate();
	}

	/**
	 * While the Scroller runs, applies its next position and requests another frame; once it
	 * stops, a pending targetScreen is committed.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (targetScreen != INVALID_SCREEN) {
			boolean requestToStart = false;
			currentScreen = targetScreen;
			// A wrap target of -1 or screenCount maps to the last or first screen, and the view
			// then jumps from the end slot to that screen's real offset without notifying, a jump
			// onScrollChanged treats as the same frame.
			if (currentScreen < 0) {
				requestToStart = true;
				currentScreen = screenCount - 1;
			} else if (currentScreen >= screenCount) {
				requestToStart = true;
				currentScreen = 0;
			}
			// Children parked in end slots go back to their normal places before that jump.
			if (rightRecycled) {
				restoreFirstChild();
			}
			if (leftRecycled) {
				restoreLastChild();
			}
			if (requestToStart)
				setCurrentScreenInternal(currentScreen, false);

			// onScreenSwitched fires for every settled snap, onScreenChanged only when the screen
			// differs from the last one reported.
			if (listener != null) {
				listener.onScreenSwitched(currentScreen);
				if (lastNotifiedScreen != currentScreen) {
					lastNotifiedScreen = currentScreen;
					listener.onScreenChanged(currentScreen);
				}
			}

			targetScreen = INVALID_SCREEN;
			// Ends switch control, so new touches are no longer taken on down.
			switchControlActive = false;

		}
	}
	
	public int getCurrentScreen() {
		return currentScreen;
	}
	
	public void setCurrentScreen(int currentScreen) {
		setCurrentScreenInternal(currentScreen, true);
	}
	
	/**
	 * Jumps to a screen without animation; with notify true the screen counts as reported, so a
	 * later snap settling there fires no onScreenChanged. clampScreen returns its argument
	 * unchanged, so only -1 is turned away.
	 */
	public void setCurrentScreenInternal(int currentScreen, boolean notify) {
		// With in or out animations set, ViewAnimator's own child switch also runs.
		if (super.getInAnimation() != null || super.getOutAnimation() != null ) {
			super.setDisplayedChild(currentScreen);
		}
		currentScreen = clampScreen(currentScreen);
		
		if (currentScreen == -1) {
			return ;
		}
		
		if (notify) {
			lastNotifiedScreen = currentScreen;
		}
		
		this.currentScreen = currentScreen;
		scrollTo(getScreenOffset(this.currentScreen), 0);
		invalidate();
		
	}
	
	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		listener = onScreenSwitchListener;
		
	}
	
	private int clampScreen(int screen) {
    		return screen;
	}

	/**
	 * Turns circular back on from circularEnabled once there are two or more children.
	 */
	private void updateScreenCount() {

		screenCount = getChildCount();

		if (screenCount < 2) {
			circular = false;
		}
		else if (circularEnabled)
			circular = true;

	}


	public int getCurrentChildIndex() {
		return getCurrentScreen();
	}

	/**
	 * Resets the reported screen and flags a recount so layout and listener follow the new set of
	 * children.
	 */
	@Override
	public void removeViewAt(int index) {
		lastNotifiedScreen = INVALID_SCREEN;
		needsRelayout = true;
		super.removeViewAt(index);
		updateScreenCount();

		requestLayout();

	}

	@Override
	public void addView(View child) {
		// Index -1 appends at the end.
		addView(child, -1);
	}

	@Override
	public void addView(View child, int index) {
		lastNotifiedScreen = INVALID_SCREEN;
		needsRelayout = true;

		child.setVisibility(View.VISIBLE);

		super.addView(child, index);
		updateScreenCount();

		requestLayout();

	}

	/**
	 * Reports drag progress as a fraction of view width from the current screen: with width 100
	 * and screen 0 at offset 100, scrollX 150 reports 0.5.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The wrap jumps from the leading slot to the last screen and from the trailing slot to
		// screen 0 show the same child before and after, so no progress is reported for them.
		boolean isSameFrame = (l ==  pageWidth * screenCount && oldl == 0)
			|| (l ==  pageWidth && oldl ==  pageWidth * (screenCount + 1));
		if (listener != null && !isSameFrame) {
			int pos = getScreenOffset(currentScreen);
			int width = getWidth();
			if (width == 0) {
				return;
			}
			float ofs = ((float) (l - pos)) / width;
			if (!Float.isNaN(ofs)) {
				listener.onScrolled(currentScreen, ofs);
			}
		}
	}

	public boolean isRightSlideLocked() {
		return rightSlideLocked;
	}

	public void setRightSlideLock(boolean rightSlideLock) {
		this.rightSlideLocked = rightSlideLock;
	}

	public boolean isLeftSlideLocked() {
		return leftSlideLocked;
	}

	public void setLeftSlideLock(boolean leftSlideLock) {
		this.leftSlideLocked = leftSlideLock;
	}

	private boolean rightSlideLocked = false;
	private boolean leftSlideLocked = false;

	/**
	 * Uses the host activity's manager when the context is a FileExplorerActivity, otherwise a new
	 * one on each call.
	 */
	public WindowListManager getWindowListManager() {
		if (context instanceof FileExplorerActivity) {
			return ((FileExplorerActivity) context).getWindowListManager();
		}
		return new WindowListManager();

	}

}
