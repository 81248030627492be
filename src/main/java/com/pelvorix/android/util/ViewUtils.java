/*
 * Static helpers the views call: typed view look-ups under a parent, tinting a drawable with a
 * colour resource, and the used/total storage text, where showStorageUsage asks AppContext for the
 * sizes of the volume holding a path and hands them to showStorageInfo.
 */
package com.pelvorix.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppContext;

/**
 * View helpers shared by the bars and pages: look-ups, tinting and the storage usage shown in the
 * address bar.
 */
public class ViewUtils {

    /**
     * Plain parent.findViewById, so the result is null when no view under parent has that id.
     */
    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * The view of that id under parent, as the type the caller keeps it in.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // assigns the result, not here.
        return (T) findView(parent, id);
    }

    /**
     * A copy of the drawable tinted with the colour resource.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorRes) {
        // mutate() comes first so the tint lands on this drawable's own state and not on other
        // drawables loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, context.getResources().getColor(colorRes));
        return wrapped;
    }

    /**
     * Shows "used/total" of the storage volume holding rootPath.
     */
    public static void showStorageUsage(Activity activity, TextView sizeView, ImageView iconView, String rootPath) {
        showStorageInfo(activity, sizeView, iconView, AppContext.getStorageSize(rootPath));
    }

    /**
     * Shows "used/total" of sizes {total bytes, free bytes} beside the storage icon (the layout's).
     */
    public static void showStorageInfo(Activity activity, TextView sizeView, ImageView iconView, long[] sizes) {
        if (activity == null) {
            return;
        }
        // Used is total minus free: sizes {1000, 400} shows the short forms of 600 and 1000 bytes;
        // sizes needs at least two entries.
        sizeView.setText(Formatter.formatShortFileSize(activity, sizes[0] - sizes[1]) + "/"
                + Formatter.formatShortFileSize(activity, sizes[0]));
    }
}
