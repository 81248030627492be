/*
 * Clips its child views to corners of 3 dp radius. Each dispatchDraw draws the children into a
 * fresh offscreen bitmap the size of bounds, then paints that bitmap as a shader-filled rounded
 * rect. bounds is only set in onSizeChanged, so drawing depends on a size having been assigned.
 */
package com.pelvorix.android.pop.app.analysis.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.analysis.DensityUtils;

public class AnalysisRoundLayout extends LinearLayout {

	private RectF bounds;
	private Paint paint;
	private Bitmap cacheBitmap;
	private int cornerRadius;

	public AnalysisRoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		cornerRadius = DensityUtils.dpToPx(getContext(), 3.0F);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			bounds = new RectF(0, 0, w, h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn into an offscreen bitmap, which is then painted as a rounded rect
		Bitmap oldBitmap = cacheBitmap;
		// A new bitmap is made every frame; ARGB_4444 halves memory compared with ARGB_8888 but
		// lowers colour depth.
		cacheBitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_4444);
		Canvas cacheCanvas = new Canvas(cacheBitmap);

		super.dispatchDraw(cacheCanvas);

		paint.setShader(new BitmapShader(cacheBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

		// The old bitmap is recycled only after the shader points at the new one, since the
		// paint's previous shader still referenced it.
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			oldBitmap.recycle();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the last frame's bitmap; the next dispatchDraw allocates a new one before using
		// it.
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
		}
	}

}
