/*
 * Turns a stored gesture name into the text shown for it, and a gesture into a picture. Folder
 * gestures carry their path after a fixed prefix; all other names are looked up in two parallel
 * string arrays of keys and display names.
 */
package com.pelvorix.android.ui.guesture;

import android.content.Context;
import android.gesture.Gesture;
import android.graphics.Bitmap;

import com.file.android.filemanaget.R;

/**
 * How a gesture shows in its list: the name of its action and a picture of its strokes.
 */
public class GestureUtils {
    private static final String OPEN_FOLDER = "open_folder";

    /** The folder a gesture opens, or the name of its action, for a gesture kept under name. */
    public static String getDisplayName(Context context, String name) {
        // For example, "open_folder/sdcard/Music" gives "/sdcard/Music": the prefix is cut off and
        // the path is kept.
        if (name.startsWith(OPEN_FOLDER)) {
            return name.substring(OPEN_FOLDER.length());
        }
        String[] keys = context.getResources().getStringArray(R.array.gesture_action_keys);
        String[] names = context.getResources().getStringArray(R.array.gesture_action_names);
        // The two arrays are read in parallel, so the display name at the index of the matching
        // key is shown; a name with no matching key is shown as it is.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(name)) {
                return names[i];
            }
        }
        return name;
    }

    /** The strokes drawn in color, inset from the edges; null for no gesture. */
    public static Bitmap createBitmap(Gesture gesture, int width, int height, int inset, int color) {
        return gesture == null ? null : gesture.toBitmap(width, height, inset, color);
    }
}
