/*
 * Draws a ring chart with a thin outer circle and one wedge per percentage, starting at twelve
 * o'clock and running clockwise. A center bitmap sits on top, with the selected segment's
 * percentage in large text and a small % sign. The selected wedge reaches the outer circle in full
 * color, while the others use a smaller inner rectangle in faint colors with separator strokes.
 * Geometry and the bitmap are computed on the first draw and then reused. onMeasure keeps the view
 * square and caps it at twice the default size and at an optional limit from setMaxSize.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.file.android.filemanaget.R;

import java.text.DecimalFormat;

public class DailyChartView extends View {

	private Paint ringPaint;
	private Paint outlinePaint;
	private TextPaint percentPaint;
	private TextPaint symbolPaint;
	private PaintFlagsDrawFilter drawFilter;
	private Paint fillPaint;
	private Paint separatorPaint;
	private Paint highlightPaint;

	private PointF center;
	private RectF outerRect;
	private RectF innerRect;
	private int outerRadius;
	private int innerRadius;
	private int diameter;

	private Bitmap centerBitmap;
	private RectF centerRect;
	private int selectedIndex;
	private float[] percentages;
	private DecimalFormat percentFormat = new DecimalFormat("#.#");

	/**
	 * Start and end colors for each segment as RRGGBB without '#'; drawSegments adds the '#' and,
	 * for unselected segments, an alpha prefix.
	 */
	private String[][] gradientColors;

	private int maxSize;

	private int defaultSizeRes = R.dimen.dp_184;
	private String ringColor = "#1affffff";
	private int ringWidthRes = R.dimen.dp_1;
	private int innerMarginRes = R.dimen.dp_6;
	private int outlineWidthRes = R.dimen.dp_1;
	private String outlineColor = "#ffffff";
	private int centerDrawableRes = R.drawable.img_top_round120;
	private String textColor = "#ffffff";;
	private int percentTextSizeRes = R.dimen.dp_25;
	private int symbolTextSizeRes = R.dimen.dp_13;
	private String highlightColor = "#332274e6";
	private String separatorColor = "#33ffffff";
	private int strokeWidthRes = R.dimen.dp_1;
	/**
	 * Concatenated as text ahead of the RRGGBB, so the decimal 33 is read as hex alpha 0x33, about
	 * 20% opacity.
	 */
	private int gradientAlpha = 33;


	public DailyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		// 外圈
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStrokeWidth(toPixelSize(ringWidthRes));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(parseColor(ringColor));
		ringPaint.setStrokeCap(Paint.Cap.ROUND);

		// 描边
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStrokeWidth(toPixelSize(outlineWidthRes));
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(parseColor(outlineColor));
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);

		// 百分比
		percentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		percentPaint.setColor(parseColor(textColor));
		percentPaint.setTextSize(toPixelSize(percentTextSizeRes));

		// %
		symbolPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		symbolPaint.setColor(parseColor(textColor));
		symbolPaint.setTextSize(toPixelSize(symbolTextSizeRes));

		// 绘制过滤器
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		// 圆环渐变
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		// 圆环分割线
		separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		separatorPaint.setStyle(Paint.Style.STROKE);
		separatorPaint.setStrokeWidth(toPixelSize(strokeWidthRes));
		separatorPaint.setColor(parseColor(separatorColor));
		separatorPaint.setAntiAlias(true);
		separatorPaint.setStrokeCap(Paint.Cap.ROUND);

		// 选中段阴影
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(toPixelSize(strokeWidthRes));
		highlightPaint.setColor(parseColor(highlightColor));
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStrokeCap(Paint.Cap.ROUND);

		gradientColors = new String[][] {
				{ "ffe14c", "ffaa33" },
				{ "4cffc3", "33bbff" },
				{ "ff724c", "ff3333" },
				{ "91f261", "00cc22" },
				{ "f261ea", "ad00cc" },
				{ "ffffff", "e5e5e5" },
		};
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// Order matters: the first two steps set the center and the rectangles that the later
		// steps use, and the bitmap and then the text are drawn over the wedges.
		drawOuterCircle(canvas);
		computeInnerRect(canvas);
		drawSegments(canvas);
		drawCenterBitmap(canvas);
		drawPercentText(canvas);
	}

	private void drawOuterCircle(Canvas canvas) {
		if (outerRect == null) {
			// Fixed from the width at the first draw and not recomputed afterwards. For a width of
			// 200, the diameter is 198, the radius 99, the rect spans 1 to 198, and the center is
			// 99.5.
			diameter = getWidth() - 2;// 内容宽度，vie大小，用于绘制，减去外围边距1个像素
			outerRadius = diameter / 2;
			outerRect = new RectF();
			outerRect.left = 1;
			outerRect.top = 1;
			outerRect.right = diameter;
			outerRect.bottom = diameter;
			center = new PointF(outerRect.centerX(), outerRect.centerY());
		}
		canvas.drawCircle(center.x, center.y, outerRadius, ringPaint);
	}

	private void computeInnerRect(Canvas canvas) {
		if (innerRect == null) {
			// Inset on every side by the dp_6 margin; an 18px inset on the 1–198 rect gives 19 to
			// 180 and an innerRadius of 161 / 2 = 80.
			int distance = toPixelSize(innerMarginRes);
			innerRect = new RectF();
			innerRect.left = outerRect.left + distance;
			innerRect.top = outerRect.top + distance;
			innerRect.right = outerRect.right - distance;
			innerRect.bottom = outerRect.bottom - distance;
			innerRadius = (int) (innerRect.right - innerRect.left) / 2;
		}
	}

	private void drawSegments(Canvas canvas) {
		if (percentages == null) {
			return;
		}
		canvas.save();
		// Rotating by -90 puts angle 0 at twelve o'clock, and drawArc runs clockwise from there.
		canvas.rotate(-90, center.x, center.y);
		float startAngle = 0;
		for (int i = 0; i < percentages.length; i++) {
			float percent = percentages[i];
			// Percents use a 0–100 scale, so 25 gives 90 degrees. A zero or negative sweep is
			// skipped without moving startAngle.
			float sweepAngle = percent * 360 / 100;
			if (sweepAngle <= 0) {
				continue;
			}
			// 超出颜色表的段使用最后一组颜色
			int colorIndex = i >= gradientColors.length ? gradientColors.length - 1 : i;
			String[] colors = gradientColors[colorIndex];
			RectF rect = null;
			String startColor = null;
			String endColor = null;
			// The selected segment uses opaque colors on the larger outer rectangle, so it extends
			// past the faint inner wedges.
			if (i == selectedIndex) {
				startColor = "#" + colors[0];
				endColor = "#" + colors[1];
				rect = outerRect;
			} else {
				startColor = "#" + gradientAlpha + colors[0];
				endColor = "#" + gradientAlpha + colors[1];
				rect = innerRect;
			}
			SweepGradient gradient = new SweepGradient(center.x, center.y, parseColor(startColor), parseColor(endColor));
			fillPaint.setShader(gradient);
			if (i == selectedIndex) {
				canvas.drawArc(rect, startAngle, sweepAngle, true, highlightPaint);
			}
			canvas.drawArc(rect, startAngle, sweepAngle, true, fillPaint);
			if (i != selectedIndex) {
				canvas.drawArc(rect, startAngle, sweepAngle, true, separatorPaint);
			}
			startAngle += sweepAngle;
		}
		canvas.restore();
	}

	private void drawCenterBitmap(Canvas canvas) {
		if (centerBitmap == null || centerBitmap.isRecycled()) {
			// Decoded on the first draw and again if recycled. Half the width serves for both
			// axes, so a 120px-wide image spans center.x-60 to center.x+60 and likewise
			// vertically.
			centerBitmap = BitmapFactory.decodeResource(getResources(), centerDrawableRes);
			int halfDiameter = centerBitmap.getWidth() / 2;
			centerRect = new RectF();
			centerRect.left = center.x - halfDiameter;
			centerRect.top = center.y - halfDiameter;
			centerRect.right = center.x + halfDiameter;
			centerRect.bottom = center.y + halfDiameter;
		}
		// The filter stays on the canvas, adding anti-aliasing and bitmap filtering to this draw
		// and to the text drawn after it.
		canvas.setDrawFilter(drawFilter);
		canvas.drawBitmap(centerBitmap, centerRect.left, centerRect.top, null);
	}

	private void drawPercentText(Canvas canvas) {
		float percent = getSelectedPercentage();
		String percentText;
		// Below 0.1, which includes 0 or no selection, the text shows "0.1". Above 10 it rounds to
		// a whole number, so 37.6 shows "38". Otherwise it keeps one optional decimal, so 3.47
		// shows "3.5" and 5.0 shows "5".
		if (percent < 0.1f) {
			percentText = String.valueOf(0.1f);
		} else {
			if (percent > 10) {
				percentText = String.valueOf(Math.round(percent));
			} else {
				percentText = percentFormat.format(percent);
			}
		}
		float percentHeight = percentPaint.descent() - percentPaint.ascent();
		float percentWidth = percentPaint.measureText(percentText);
		float symbolWidth = symbolPaint.measureText("%");
		float textY = percentHeight / 2 - percentPaint.descent();
		// Half the combined width centers the number and the % together: with a 40px number and a
		// 12px %, the number starts at center.x-26 and the % at center.x+14.
		float textWidth = (symbolWidth + percentWidth) / 2.0f;
		canvas.drawText(percentText, center.x - textWidth, center.y + textY, percentPaint);
		canvas.drawText("%", center.x - textWidth + percentWidth, center.y + textY, symbolPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		int defaultSize = toPixelSize(defaultSizeRes);
		// Only an UNSPECIFIED width falls back to the default; EXACTLY and AT_MOST keep the given
		// width. The height spec is ignored, so the view is square.
		if (mode != MeasureSpec.AT_MOST && mode == MeasureSpec.UNSPECIFIED) {
			// 未指定测量大小
			size = defaultSize;
		}
		// 考虑最大限制
		int maxSize = defaultSize * 2;
		// With a 500px default and a 1200px width, this caps the size at 1000px; the maxSize field
		// then lowers it further when set and smaller.
		if (size > maxSize) {
			size = maxSize;
		}
		if (this.maxSize != 0 && size > this.maxSize) {
			size = this.maxSize;
		}
		setMeasuredDimension(size, size);
	}

	private int parseColor(String colorText) {
		return Color.parseColor(colorText);
	}

	private int toPixelSize(int resourceSize) {
		return getResources().getDimensionPixelSize(resourceSize);
	}

	public void setData(float[] percents, int selectedIndex) {
		setPercentageArray(percents);
		setSelectedIndex(selectedIndex);
	}

	// 设置圆环百分比数据
	public void setPercentageArray(float[] percents) {
		// Keeps the caller's array itself and does not redraw; the redraw comes from
		// setSelectedIndex.
		percentages = percents;
	}

	public void setSelectedIndex(int index) {
		// A null array, or an index at or past its length, is ignored with no redraw. A negative
		// index is stored, which highlights no wedge and shows "0.1".
		if (percentages != null && index < percentages.length) {
			selectedIndex = index;
			invalidate();
		}
	}

	private float getSelectedPercentage() {
		float selectedPercentage = 0;
		if (percentages != null && selectedIndex >= 0 && selectedIndex < percentages.length) {
			selectedPercentage = percentages[selectedIndex];
		}
		return selectedPercentage;
	}

	public void setMaxSizeRes(int dimensionResId) {
		setMaxSize(toPixelSize(dimensionResId));
	}

	public void setMaxSize(int maxSize) {
		// Zero lifts the measuring cap but leaves the layout params as they are. A non-zero size
		// also forces the layout width and height to it, creating params if there are none.
		this.maxSize = maxSize;
		if (this.maxSize != 0) {
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(this.maxSize, this.maxSize);
			} else {
				params.height = params.width = this.maxSize;
			}
			setLayoutParams(params);
		}
	}
}
