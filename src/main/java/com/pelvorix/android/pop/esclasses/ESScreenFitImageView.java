/*
 * Resizes its own layout params whenever a bitmap is set, so the image fills the display width, or
 * the display height when fitting the width would make it too tall. The bitmap's aspect ratio is
 * kept. setImageBitmap records the bitmap, copies its dimensions through updateBitmapSize, then
 * applies them in adjustLayoutSize.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ESScreenFitImageView extends ImageView {
    private Bitmap bitmap;
    private int imageHeight;
    private int imageWidth;
    private boolean attached;
    private boolean pendingUpdate;

    public ESScreenFitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ESScreenFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onAttached();
    }

    private void onAttached() {
        attached = true;
        if (pendingUpdate) {
            updateBitmapSize();

            pendingUpdate = false;
        }
    }

    private void adjustLayoutSize() {
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        int windowHeight = getResources().getDisplayMetrics().heightPixels;
        // Fits the width first, then falls back to the height. On a 1080x1920 display, a 2000x1000
        // bitmap gets scale 0.54 and becomes 1080x540. A 1000x4000 bitmap would be 4320 tall, so
        // the scale becomes 0.48 and the view is 480x1920.
        double scale = windowWidth * 1.0 / imageWidth;
        if (scale * imageHeight > windowHeight) {
            scale = windowHeight * 1.0 / imageHeight;
        }
        int width = (int) (scale * imageWidth);
        int height = (int) (scale * imageHeight);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateBitmapSize();
        adjustLayoutSize();
    }

    private void updateBitmapSize() {
        // Until the attached flag is set, the size update is deferred, and onAttached replays it.
        if (!attached) {
            pendingUpdate = true;
            return;
        }
        if (bitmap == null) {
            return;
        }
        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();
        invalidate();
    }
}
