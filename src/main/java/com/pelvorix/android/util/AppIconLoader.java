/*
 * Turns an installed app's icon into a Bitmap, returning null when the package is not found or the
 * icon type is not handled. From Android O on, adaptive icons are flattened by drawing their
 * layers onto a new bitmap. On older versions the icon is expected to already be a BitmapDrawable.
 */
package com.pelvorix.android.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

public class AppIconLoader {

    public static Bitmap getAppIconBitmap(PackageManager packageManager, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return drawIconBitmap(packageManager, packageName);
        }

        // Any failure gives null, including a ClassCastException for an icon that is not a bitmap.
        try {
            return ((BitmapDrawable) packageManager.getApplicationIcon(packageName)).getBitmap();
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap drawIconBitmap(PackageManager packageManager, String packageName) {
        try {
            Drawable drawable = packageManager.getApplicationIcon(packageName);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof AdaptiveIconDrawable) {
                AdaptiveIconDrawable aid = (AdaptiveIconDrawable) drawable;
                // The background comes first so that the foreground is drawn on top of it.
                Drawable[] ds = new Drawable[]{aid.getBackground(), aid.getForeground()};

                LayerDrawable ld = new LayerDrawable(ds);

                // Sized to the layers' intrinsic dimensions; the layers are drawn without the
                // adaptive-icon mask, so the result is the full unshaped image.
                Bitmap bitmap = Bitmap.createBitmap(ld.getIntrinsicWidth(), ld.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                ld.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                ld.draw(canvas);

                return bitmap;
            }

            // Other drawable types are not converted.
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
