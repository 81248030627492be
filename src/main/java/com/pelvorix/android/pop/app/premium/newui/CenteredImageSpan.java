/*
 * Image span whose line metrics are sized to its drawable and which draws the drawable vertically
 * centred in the line. The drawable's bounds must be set beforehand, since both size and placement
 * read them.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable d) {
        super(d);
    }
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        // When metrics are requested, ascent and descent span exactly the drawable height, lifted
        // by a quarter of the font height. A font height of 50 and a drawable height of 30 give
        // ascent -27 and descent 3.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int quarterHeight = fontHeight/4;
            int centerHeight = drHeight/2;
            int top = -(centerHeight+quarterHeight);
            int bottom = centerHeight-quarterHeight;
            fm.ascent = top;
            fm.top = fm.ascent;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        return rect.right;
    }
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Centres within the line box: top 0, bottom 50 and bounds bottom 30 give a shift of 10.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
