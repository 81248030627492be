/*
 * Draws a fixed-size circular badge with software rendering: an outer ring, a filled inner disc, a
 * centered icon and, while scanning, a scan image clipped to the ring. An ObjectAnimator moves
 * scanProgress from 0 to 1 through the animateScan setter, which triggers a redraw, and every
 * repeat flips reversed so the sweep changes direction. start and markComplete only change flags
 * and the animator. Attaching to a window resumes a started scan that isn't complete, and
 * detaching stops it. hide removes the view from its parent, so it must be added again before it
 * shows.
 */
package com.pelvorix.android.pop.app.analysis.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.file.android.filemanaget.R;

/**
 * A circular floating badge that sweeps a scan image back and forth while running and shows a
 * static complete icon once marked complete.
 */
public class AnalysisFloatView extends View {
	private Paint outerCirclePaint;
	private Paint innerCirclePaint;
	private Paint scanPaint;

	private AnimatorSet animatorSet;
	private ObjectAnimator scanAnimator;

	/**
	 * Recomputed at the start of every onDraw from the current size; the draw helpers rely on it
	 * being set first.
	 */
	private Point center;

	private Bitmap scanBitmap;
	private Bitmap loadingBitmap;
	private Bitmap completeBitmap;

	/**
	 * Runs from 0 to 1 while the animator runs, and only drawScanLine reads it.
	 */
	private float scanProgress;

	/**
	 * These hold resource ids rather than pixel values, so every use converts them through
	 * dimenToPx.
	 */
	private int viewWidth = R.dimen.dp_42;
	private int viewHeight = R.dimen.dp_42;
	private int outerRadius = R.dimen.dp_20;
	private int innerRadius = R.dimen.dp_18;
	private int loadingImageRes = R.drawable.analysis_loading_floatview_loading;
	private int completeImageRes = R.drawable.analysis_loading_floatview_complete;

	/**
	 * The colors are parsed on every draw, so any invalid string would throw from onDraw.
	 */
	private String outerColor = "#662274e6";
	private String completeOuterColor = "#cc2274e6";
	private String innerColor = "#cc2274e6";
	private String completeInnerColor = "#2274e6";

	/**
	 * Milliseconds per pass; init copies it into the animator, so changing it later has no effect.
	 */
	private long scanDuration = 2000;
	private boolean started;
	private boolean completed;
	/**
	 * Flipped on every repeat and never reset, so a restarted scan may begin in either direction.
	 */
	private boolean reversed;

	public AnalysisFloatView(Context context) {
		super(context);
		scanProgress = 0;
		init();
	}

	public void start() {
		// A second call while started is ignored, so a running sweep never jumps back to its
		// start.
		if (isStarted()) {
			return;
		}
		started = true;
		startAnimation();
	}

	/**
	 * Resetting both flags lets a later start() begin a fresh scan, and the view removes itself
	 * from its parent here.
	 */
	public void hide() {
		started = false;
		completed = false;
		if (getParent() != null) {
			stopAnimation();
			((ViewGroup) getParent()).removeView(AnalysisFloatView.this);
		}
	}

	/**
	 * The view stays attached after this. Only the icon and colors change, and the scan line stops
	 * being drawn.
	 */
	public void markComplete() {
		completed = true;
		// With the animator stopped, setAnimateScan no longer redraws, so this invalidate draws
		// the complete icon and colors once.
		stopAnimation();
		invalidate();
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = dimenToPx(viewWidth);
		int heightSize = dimenToPx(viewHeight);
		// If the parent allows it, the view takes its fixed size from the dp_42 dimension, but
		// never less than the suggested minimum.
		int measuredWidth = Math.max(getSuggestedMinimumWidth(), View.resolveSize(widthSize, widthMeasureSpec));
		int measuredHeight = Math.max(getSuggestedMinimumHeight(), View.resolveSize(heightSize, heightMeasureSpec));
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A completed view stays static when it is attached again.
		if (started && !completed) {
			startAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the endless animator so it doesn't keep posting redraws for a view that is off
		// screen.
		stopAnimation();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		center = new Point(getWidth() / 2, getHeight() / 2);
		drawOuterCircle(canvas);
		drawInnerCircle(canvas);
		drawIcon(canvas);
		// The scan image is drawn last so it covers the icon.
		if (!completed) {
			drawScanLine(canvas);
		}
	}

	private void init() {
		// Software rendering is needed for the clipPath with Region.Op.REPLACE in drawScanLine.
		if (Build.VERSION.SDK_INT > 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		loadingBitmap = BitmapFactory.decodeResource(getResources(), loadingImageRes);
		completeBitmap = BitmapFactory.decodeResource(getResources(), completeImageRes);
		scanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analysis_loading_scan_img);
		scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scanPaint.setStyle(Paint.Style.STROKE);
		scanPaint.setStrokeWidth(0);
		innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// FILL_AND_STROKE puts half the stroke outside the radius, so the inner disc ends half a
		// dp beyond innerRadius.
		innerCirclePaint.setStrokeWidth(dimenToPx(R.dimen.dp_1));
		outerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerCirclePaint.setStyle(Paint.Style.STROKE);
		outerCirclePaint.setStrokeWidth(dimenToPx(R.dimen.dp_1));

		// The "animateScan" property name must match getAnimateScan/setAnimateScan, because
		// ObjectAnimator finds them by that name.
		scanAnimator = ObjectAnimator.ofFloat(this, "animateScan", 0, 1f);
		// With RESTART, every pass runs from 0 to 1 again; the direction changes only through
		// reversed.
		scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
		scanAnimator.setRepeatMode(ValueAnimator.RESTART);
		scanAnimator.setInterpolator(new LinearInterpolator());
		scanAnimator.setDuration(scanDuration);
		scanAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				// Flip the scan direction on every pass
				reversed = !reversed;
			}
		});
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(scanAnimator);
	}

	private int dimenToPx(int dimensRes) {
		// getDimensionPixelSize rounds to whole pixels; for example, 42 dp at a density of 2.0
		// gives 84.
		return getContext().getResources().getDimensionPixelSize(dimensRes);
	}

	private void drawOuterCircle(Canvas canvas) {
		if (completed) {
			outerCirclePaint.setColor(Color.parseColor(completeOuterColor));
		} else {
			outerCirclePaint.setColor(Color.parseColor(outerColor));
		}
		canvas.drawCircle(center.x, center.y, dimenToPx(outerRadius), outerCirclePaint);
	}

	private void drawInnerCircle(Canvas canvas) {
		if (completed) {
			innerCirclePaint.setColor(Color.parseColor(completeInnerColor));
		} else {
			innerCirclePaint.setColor(Color.parseColor(innerColor));
		}
		canvas.drawCircle(center.x, center.y, dimenToPx(innerRadius), innerCirclePaint);
	}

	private void drawIcon(Canvas canvas) {
		if (completed) {
			Rect completeRect = new Rect();
			// The bitmap is centered at its own size. With an odd width or height, the integer
			// halving makes the target rect one pixel smaller.
			completeRect.left = center.x - completeBitmap.getWidth() / 2;
			completeRect.top = center.y - completeBitmap.getHeight() / 2;
			completeRect.right = center.x + completeBitmap.getWidth() / 2;
			completeRect.bottom = center.y + completeBitmap.getHeight() / 2;
			canvas.drawBitmap(completeBitmap, null, completeRect, null);
		} else {
			Rect loadingRect = new Rect();
			loadingRect.left = center.x - loadingBitmap.getWidth() / 2;
			loadingRect.top = center.y - loadingBitmap.getHeight() / 2;
			loadingRect.right = center.x + loadingBitmap.getWidth() / 2;
			loadingRect.bottom = center.y + loadingBitmap.getHeight() / 2;
			canvas.drawBitmap(loadingBitmap, null, loadingRect, null);
		}
	}

	private void drawScanLine(Canvas canvas) {
		canvas.save();
		Path path = new Path();
		// Clipping to the outer radius shows the scan image only inside the ring and never in the
		// square's corners.
		path.addCircle(center.x, center.y, dimenToPx(outerRadius), Path.Direction.CCW);
		// REPLACE drops any clip the canvas already had instead of intersecting with it; the save
		// and restore around it keep this to the scan line.
		canvas.clipPath(path, Region.Op.REPLACE);
		Rect rect = new Rect();
		// The image slides from one full width left of the view at progress 0 to its origin at
		// progress 1. For example, with a width of 42 and a progress of 0.5, left is -21.
		rect.left = -Math.round(getWidth() * (1 - scanProgress));
		rect.top = 0;
		rect.right = rect.left + getWidth();
		// Bottom is set from the width, which assumes a square view, as the equal dp_42 size
		// gives.
		rect.bottom = getWidth();
		if (reversed) {
			// Rotating about the center mirrors the sweep, so reversed passes run in the other
			// direction.
			canvas.rotate(180, center.x, center.y);
		}
		canvas.drawBitmap(scanBitmap, null, rect, scanPaint);
		// restore undoes both the clip and the rotation before the next draw.
		canvas.restore();
	}

	public float getAnimateScan() {
		// Kept public because ObjectAnimator calls these by reflection through the property name.
		return this.scanProgress;
	}

	public void setAnimateScan(float progress) {
		this.scanProgress = progress;
		// postInvalidate is used so the setter is callable from any thread.
		postInvalidate();
	}

	private void startAnimation() {
		// Below API 11 nothing animates, and the scan image stays wherever scanProgress was last
		// set.
		if (Build.VERSION.SDK_INT >= 11) {
			// Checking the set first keeps a second start from resetting a sweep that is already
			// running.
			if (animatorSet.isRunning()) {
				return;
			}
			// Progress is reset so a restart after hide() begins from the left edge.
			this.scanProgress = 0;
			animatorSet.start();
		}
	}

	private void stopAnimation() {
		if (Build.VERSION.SDK_INT >= 11) {
			if (animatorSet != null && animatorSet.isRunning()) {
				// Calling end() first jumps the progress to its final value before the cancel.
				animatorSet.end();
				animatorSet.cancel();
			}
		}
	}

}
