/*
 * Wraps another drawable and, while running, draws it rotated about a pivot given as fractions of
 * its bounds. start schedules run through the drawable's callback every 150 ms. Each run sets the
 * angle from the time since start, invalidates, and schedules itself again until stop removes it.
 * Size, alpha, colour filter and opacity pass through to the wrapped drawable.
 */
package com.pelvorix.android.ui.addressbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class SpinnerDrawable extends Drawable implements Animatable, Runnable{
	private Drawable drawable;
	private float pivotX;
	private float pivotY;
	private int rotation;
	private long startTime;
	private int duration;
	private int frameCount;
	private boolean running = false;
	
	public SpinnerDrawable(Drawable drawable, float pivotX, float pivotY) {
		this.drawable = drawable;
		this.duration = 150;
		this.frameCount = 12;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.startTime = -1;
		this.rotation = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		int saveCount = canvas.save();
		Drawable delegate = drawable;
		// These are the wrapped drawable's bounds, which onBoundsChange keeps equal to this one's.
		Rect bounds = delegate.getBounds();
		int width = bounds.right - bounds.left;
		int height = bounds.bottom - bounds.top;
		float px = bounds.left + pivotX * width;
		float py = bounds.top + pivotY * height;
		canvas.rotate(running ? rotation : 0, px, py);
		delegate.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		drawable.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}

	@Override
	public void start() {
		startTime = SystemClock.uptimeMillis();
		running = true;
		rotation = 0;
		// Removing any pending run first keeps a repeated start from leaving two runs queued.
		unscheduleSelf(this);
		scheduleSelf(this, startTime + duration);
	}


	@Override
	public void stop() {
		running = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		// One turn takes duration * frameCount = 1800 ms; for example, 450 ms after start gives
		// 450 / 1800 * 360 = 90 degrees.
		rotation = (int)((SystemClock.uptimeMillis() - startTime) * 1.0f / (duration*frameCount) * 360);
		invalidateSelf();
		unscheduleSelf(this);
		scheduleSelf(this, SystemClock.uptimeMillis() + duration);
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		drawable.setBounds(bounds);
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}
	
	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}
}
