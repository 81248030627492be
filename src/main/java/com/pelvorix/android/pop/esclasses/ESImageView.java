/*
 * Draws up to three drawables over the normal image in onDraw, after the ImageView content. Each
 * setter stores its drawable and scale and calls invalidate, so the next draw picks them up.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can draw badges over its image: an overlay at the bottom right, a badge at the
 * bottom left and a badge at the top right. Overlay and top badge sizes are given as a fraction of
 * the view's width; the left badge keeps its intrinsic size, capped to half the view.
 */
public class ESImageView extends ImageView {
    private Drawable overlayImage;
    /**
     * Fraction of the view width used for both sides of the overlay square; a value of 0 leaves it
     * empty.
     */
    private float overlayScale;
    private Drawable leftCornerImage;
    private Drawable topCornerImage;
    /**
     * A value of 0 or less falls back to 0.2 of the width when drawing.
     */
    private float topCornerScale;

    public ESImageView(Context context) {
        super(context);
    }

    public ESImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ESImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null removes the overlay; scale is the overlay's width as a fraction of the view's width.
     */
    public void setOverlayImage(Drawable drawable, float scale) {
        overlayImage = drawable;
        overlayScale = scale;
        invalidate();
    }

    public void setLeftCornerImage(Drawable drawable) {
        leftCornerImage = drawable;
        invalidate();
    }

    public void showTopCornerImage(Drawable drawable, float scale) {
        topCornerImage = drawable;
        topCornerScale = scale;
        invalidate();
    }

    public void setTopCornerImage(Drawable drawable) {
        // Keeps the scale of the last showTopCornerImage call, or the 0.2 default if none was set.
        showTopCornerImage(drawable, topCornerScale);
    }

    /**
     * Draws the image at half opacity, as for hidden items.
     */
    public void setTranslucent(boolean translucent) {
        // 128 of 255 is about half opacity. Only the image is affected; the badges drawn in onDraw
        // keep full opacity.
        setImageAlpha(translucent ? 128 : 255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is zero, and no bounds could be computed.
        if (w == 0 || h == 0) {
            return;
        }
        // The drawing order is overlay, then left badge, then top badge, so later ones cover
        // earlier ones where they overlap.
        if (overlayImage != null) {
            // Example: a width of 200 and a scale of 0.25 give a 50 px square at (150, h-50)-(200,
            // h).
            int size = (int) (w * overlayScale);
            overlayImage.setBounds(w - size, h - size, w, h);
            overlayImage.draw(canvas);
        }
        if (leftCornerImage != null) {
            // Example: in a 200×200 view a 40×40 badge keeps its size, a badge with no intrinsic
            // size gets 66 px (200/3), and any badge is capped at 100 px (200/2).
            int bw = Math.min(leftCornerImage.getIntrinsicWidth() > 0 ? leftCornerImage.getIntrinsicWidth() : w / 3, w / 2);
            int bh = Math.min(leftCornerImage.getIntrinsicHeight() > 0 ? leftCornerImage.getIntrinsicHeight() : h / 3, h / 2);
            leftCornerImage.setBounds(0, h - bh, bw, h);
            leftCornerImage.draw(canvas);
        }
        if (topCornerImage != null) {
            // Example: a width of 200 with no scale set gives 0.2 × 200 = 40, a square at (160,
            // 0)-(200, 40).
            int size = (int) (w * (topCornerScale > 0 ? topCornerScale : 0.2f));
            topCornerImage.setBounds(w - size, 0, w, size);
            topCornerImage.draw(canvas);
        }
    }
}
