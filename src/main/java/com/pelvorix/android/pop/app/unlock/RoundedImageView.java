/*
 * An image view whose setBitmap wraps a bitmap in RoundedBitmapDrawable. That drawable stretches
 * the bitmap over its bounds through a shader and paints it as a rounded rectangle, then squares
 * off each corner whose bit is clear in the corners mask.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap, int radius, int corners) {
        RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(bitmap, radius, corners);
        setImageDrawable(drawable);
    }

    public static class RoundedBitmapDrawable extends Drawable {
        protected final float radius;
        protected final BitmapShader shader;
        protected final RectF bitmapRect;
        protected final RectF bounds = new RectF();
        protected final Paint paint;
        private int corners;

        /**
         * radius is in pixels and is used for both corner axes; CLAMP repeats the bitmap's edge
         * pixels wherever the shader samples outside it.
         */
        public RoundedBitmapDrawable(Bitmap bitmap, int radius, int corners) {
            this.radius = radius;
            this.corners = corners;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Bounds are kept at origin 0,0 with the new width and height, and the matrix scales
            // the bitmap to fill them exactly without keeping its aspect ratio; for example, a
            // 100x50 bitmap in 200x200 bounds is scaled 2x horizontally and 4x vertically.
            this.bounds.set(0, 0, bounds.width(), bounds.height());

            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(bitmapRect, this.bounds, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(bounds, radius, radius, paint);
            // corners whose bit is not set are painted square
            int rectCorners = ~corners;
            // Bit 0 is top-left, bit 1 top-right, bit 2 bottom-left and bit 3 bottom-right.
            // Example: corners = 3 (binary 0011) makes ~corners set bits 2 and 3, so the two
            // bottom corners are painted over as radius-by-radius squares and only the top corners
            // stay round.
            if ((rectCorners & (1 << 0)) != 0)
                canvas.drawRect(0, 0, radius, radius, paint);
            if ((rectCorners & (1 << 1)) != 0)
                canvas.drawRect(bounds.right - radius, 0, bounds.right, radius, paint);
            if ((rectCorners & (1 << 2)) != 0)
                canvas.drawRect(0, bounds.bottom - radius, radius, bounds.bottom, paint);
            if ((rectCorners & (1 << 3)) != 0)
                canvas.drawRect(bounds.right - radius, bounds.bottom - radius,  bounds.right, bounds.bottom, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // The rounded corners leave transparent pixels, so the drawable reports itself as
            // translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
