/*
 * Draws a usage bar: a full background image with a second image laid over it, clipped to the
 * share of the view width set by setRate.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvorix.android.pop.esclasses.ESImageView;
import com.file.android.filemanaget.R;

public class UsageImageView extends RelativeLayout {

	private Context context;

	private ImageView allSizeImage, singleSizeImage;

	private Drawable allSizeBg, singleSizeBg;

	/**
	 * Filled share of the width used by getClipRect; starts at 0.
	 */
	private float rate;

	public UsageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		context = getContext();
		allSizeImage = new ESImageView(context);
		singleSizeImage = new ESImageView(context);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(allSizeImage, lp);
		addView(singleSizeImage, lp);

		allSizeBg = context.getResources().getDrawable(
				R.drawable.disk_content_allsize_bg);
		singleSizeBg = context.getResources().getDrawable(
				R.drawable.disk_content_singlesize_bg);
		// Half the fill drawable's own width, the narrowest fill shown for a non-zero rate.
		singleSizeHalfWidth = singleSizeBg.getIntrinsicWidth() / 2;
		allSizeImage.setBackgroundDrawable(allSizeBg);
		singleSizeImage.setBackgroundDrawable(singleSizeBg);

		rate = 0f;
	}

	public void setRate(float rate) {
		this.rate = rate;
		invalidate();
	}

	private int singleSizeHalfWidth;

	/**
	 * Draws both children directly: the background in full, then the fill inside a clip that is
	 * restored so later drawing is unaffected.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		allSizeImage.draw(canvas);
		int saveCount = canvas.save();
		Rect drawRect = new Rect();
		canvas.clipRect(getClipRect(canvas.getClipBounds()), Region.Op.INTERSECT);
		singleSizeImage.draw(canvas);
		canvas.restoreToCount(saveCount);

	}

	private Rect getClipRect(Rect clipRect) {
		// Narrow fills widen to singleSizeHalfWidth: width 200 and rate 0.02 give 4, raised to 6
		// for a 12 px drawable. Rate 0 gives an empty clip.
		int rightPos = (int) (getMeasuredWidth() * rate);
		if (rightPos > 0 && rightPos < singleSizeHalfWidth) {
			rightPos = singleSizeHalfWidth;
		}
		return new Rect(clipRect.left, clipRect.top, rightPos, clipRect.bottom);

	}

}
