/*
 * Image view that draws a circular progress ring on top of its image. setProgress turns a
 * current/duration pair into a sweep angle, and onDraw paints that arc clockwise from the top.
 */
package com.pelvorix.android.view.music;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.file.android.filemanaget.R;

public class MusicProgressView extends AppCompatImageView {
	private final RectF arcBounds;
	private Paint paint;

	private float sweepAngle;

	public MusicProgressView(Context c, AttributeSet attrs) {

		super(c, attrs);

		Resources resources = getResources();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(resources.getColor(R.color.music_library_player_progress_color));
		int progressWidth = resources.getDimensionPixelSize(R.dimen.dp_3);
		paint.setStrokeWidth(progressWidth);

		int arcsize = resources.getDimensionPixelSize(R.dimen.dp_51);
		// Insets the arc by half the stroke width so the stroke is not clipped at the top and left
		// edges.
		int arcsizeStart = progressWidth / 2;
		arcBounds = new RectF(arcsizeStart, arcsizeStart, arcsize + arcsizeStart, arcsize + arcsizeStart);
	}

	public void setProgress(long current, long duration) {
		// Example: 45000 of 180000 gives 45000 × 360 / 180000 = 90 degrees, a quarter ring;
		// out-of-range values pin to 0 or 360.
		if (current <= 0 || duration <= 0) {
			sweepAngle = 0;
		} else if (current >= duration) {
			sweepAngle = 360;
		} else {
			sweepAngle = (float) current * (float) 360 / (float) duration;
		}
		// postInvalidate lets callers update progress from any thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
	}
}
