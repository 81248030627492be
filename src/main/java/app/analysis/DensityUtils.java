/*
 * Static size and bitmap helpers for notifications and views. dpToPx scales by the display density
 * of the given context. Drawables and views are drawn into ARGB_8888 bitmaps, which can then be
 * cropped, scaled or rounded. Helpers that take no context read resources and density from the
 * application instance. processBitmap recycles its input when it makes a smaller copy, so callers
 * must not use that input afterwards.
 */
package app.analysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.View;

import com.pelvorix.android.pop.FexApplication;

/**
 * dp to pixel conversions by a context's display density, and bitmaps sized for notifications.
 */
public class DensityUtils {

    /** Side in dp of the square picture of a notification. */
    private static final float NOTIFICATION_ICON_DP = 45f;

    /** dp to whole pixels by the context's density, rounded; at least 1 for a positive dp. */
    public static int dpToPx(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        // Example: 0.3dp at density 1.0 is 0.3px, which rounds to 0 and is raised to 1 so a thin
        // line does not vanish. Zero or negative dp keep their rounded value.
        int rounded = Math.round(px);
        return rounded == 0 && dp > 0 ? 1 : rounded;
    }

    /** Same as dpToPx. */
    public static int dipToPx(Context context, float dip) {
        return dpToPx(context, dip);
    }

    /**
     * The app's drawable resId drawn into a bitmap at its own size (vector and state drawables
     * too), for views such as RemoteViews that take bitmaps only.
     */
    public static Bitmap getBitmap(int resId) {
        Drawable drawable = FexApplication.getInstance().getResources().getDrawable(resId);
        // A bitmap drawable's own bitmap is returned as is, with no copy made here.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as colours, report -1, so each side is raised to
        // at least 1 pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable draws into an empty rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The view as drawn now, at its laid-out size; null when it has no size yet.
     */
    /** Where view stands on the screen. */
    public static android.graphics.Rect getViewBounds(View view) {
        // The result is in screen coordinates, not relative to the parent: left and top come from
        // getLocationOnScreen, and right and bottom add the laid-out width and height.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    public static Bitmap captureView(View view) {
        // A view that has not been laid out has a zero side, and createBitmap rejects zero sides,
        // so null is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A captured page made into a thumbnail: with scale, a third of its size (the capture is
     * recycled); else the capture itself.
     */
    public static Bitmap processBitmap(Bitmap bitmap, boolean scale) {
        if (!scale) {
            return bitmap;
        }
        // Integer division floors, so a 1000x500 capture gives 333x166. Math.max keeps a 1- or
        // 2-pixel side from becoming 0.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 3),
                Math.max(1, bitmap.getHeight() / 3), true);
        // createScaledBitmap can hand back the same object when the size is unchanged, as for a
        // 1x1 capture. The source is recycled only when a new bitmap came back.
        if (thumb != bitmap) {
            bitmap.recycle();
        }
        return thumb;
    }

    /**
     * The centre square of a picture, scaled down to the notification picture size (45dp), so a
     * large photo is not passed whole to a notification.
     */
    public static Bitmap convertBitmap(Bitmap source) {
        // Example: a 400x300 source gives side 300 at x 50, y 0. At density 2 the target is 90px,
        // so the 300px square is scaled down to 90x90.
        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, side, side);
        int target = dpToPx(FexApplication.getInstance(), NOTIFICATION_ICON_DP);
        // Pictures already at or below the target size are not enlarged.
        if (side <= target) {
            return square;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(square, target, target, true);
        // createBitmap can return source itself when the crop covers it whole, so the intermediate
        // square is recycled only when it is neither the caller's bitmap nor the result.
        if (square != source && square != scaled) {
            square.recycle();
        }
        return scaled;
    }

    /**
     * The largest centred circle of a picture on a transparent square, e.g. for round avatars in
     * notifications.
     */
    public static Bitmap toCircleBitmap(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        // The shader is shifted by half the surplus so the circle samples the middle. For 400x300
        // the shift is -50, 0 and the output is 300x300.
        shift.setTranslate(-(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        float radius = side / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /**
     * The drawable tinted with an ARGB colour (a mutated copy, so other users of the same
     * resource keep theirs); null stays null.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // DrawableCompat.wrap lets setTint work on platform versions without native tinting. The
        // returned object may be a wrapper rather than the argument, so callers must use the
        // return value.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    public static Drawable tint(Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }
}
