/*
 * Turns a list of path strings into one normalized list without blanks or duplicates, keeping
 * first-seen order, so paths that normalize alike count once.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Path lists in one spelling.
 */
public class PathListUtils {

    /**
     * The paths normalized (PathUtils.normalizePath), empty ones and repeats left out, in order.
     */
    public static List<String> normalize(List<String> paths) {
        List<String> result = new ArrayList<>();
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String normal = PathUtils.normalizePath(path);
            // Duplicates are checked after normalizing, with a linear scan, so long lists cost
            // quadratic time.
            if (!result.contains(normal)) {
                result.add(normal);
            }
        }
        return result;
    }
}
