/*
 * Holds a tab's path and the address-bar names used to derive its title. The names are reset
 * whenever the path changes, so a title never comes from an older path.
 */
package app.analysis;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One window of the main window's tab bar: the path it shows and the names the address bar shows
 * for it.
 */
public class WindowItem {
    public static final String HOME_PAGE = "#home_page#";

    private String path;
    private List<String> pathNames = new ArrayList<String>();

    public WindowItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // The names belonged to the old path, so they stay empty until setPathNames supplies new
        // ones.
        pathNames = new ArrayList<String>();
    }

    public void setPathNames(List<String> names) {
        // The list is stored as given, not copied; null becomes an empty list.
        pathNames = names == null ? new ArrayList<String>() : names;
    }

    /**
     * The tab's title: the last name the address bar shows, else the last segment of the path.
     */
    public String getTitle(Context context) {
        if (HOME_PAGE.equals(path)) {
            return context.getString(R.string.location_home_page);
        }
        if (!pathNames.isEmpty()) {
            return pathNames.get(pathNames.size() - 1);
        }
        // One trailing slash is cut unless the path is just "/". "/sdcard/Download/" gives
        // "Download", while "/" leaves an empty last segment, so the title is "/".
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        String name = p.substring(p.lastIndexOf('/') + 1);
        return name.length() == 0 ? p : name;
    }

    public String getDisplayName(Context context) {
        return getTitle(context);
    }

    public Drawable getIcon(Context context) {
        return ThemeManager.getInstance().getDrawable(R.drawable.format_folder);
    }
}
