/*
 * A single shared source of colors and drawables. Each resource is looked up by its entry name in
 * an installed theme package, falling back to the app's own resource. The constructor applies the
 * package saved in preferences; applyThemePackage switches in memory later, while saveThemePackage
 * only records the choice for the next start. A null themeResources marks the default theme, and
 * every lookup goes through findThemeId, which maps an app id to the theme's id by name and type.
 */
package com.pelvorix.android.ui.theme;

import android.content.Context;

import com.file.android.filemanaget.R;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppPreferences;
import com.pelvorix.android.pop.FexApplication;

/**
 * Colors and drawables of the current theme. A theme is an installed package holding resources
 * with the app's resource names; the app's own package is the default theme. Names a theme does
 * not define come from the app.
 */
public class ThemeManager {

    /**
     * Preference key of the saved theme package; when nothing is saved, the app's own package name
     * is used.
     */
    private static final String KEY_THEME_PACKAGE = "theme_package";
    /** Lock item that unlocks the themes other than the default. */
    private static final String THEME_LOCK = "lock_theme";

    private static ThemeManager instance;

    private final Context context;
    /**
     * The package that names are looked up in; it is the app's own while the default theme is on.
     */
    private String themePackage;
    /** Resources of the theme package, null for the default theme. */
    private Resources themeResources;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager(FexApplication.getInstance());
        }
        return instance;
    }

    private ThemeManager(Context context) {
        this.context = context;
        applyThemePackage(AppPreferences.getInstance().getString(KEY_THEME_PACKAGE, context.getPackageName()));
    }

    /**
     * Switches to the theme in the given package; the default theme when it is the app's own
     * package or cannot be loaded.
     */
    public synchronized void applyThemePackage(String packageName) {
        // The fields are reset first, so an unknown or failing package leaves the default theme in
        // place rather than the previous one.
        themePackage = context.getPackageName();
        themeResources = null;
        if (TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName())) {
            return;
        }
        try {
            // createPackageContext throws when the package is missing; the catch then keeps the
            // reset values.
            themeResources = context.createPackageContext(packageName, 0).getResources();
            themePackage = packageName;
        } catch (Exception e) {
            // not installed any more: stays on the default theme
        }
    }

    /** Makes the theme package the one applied at the next start. */
    public void saveThemePackage(String packageName) {
        // The choice is only stored; the current resources stay until applyThemePackage runs.
        AppPreferences.getInstance().putString(KEY_THEME_PACKAGE, packageName);
    }

    public synchronized ThemeInfo getCurrentTheme() {
        // The default theme gets no lock item, and any other theme gets the shared lock.
        return new ThemeInfo(themePackage, isDefaultTheme() ? null : THEME_LOCK);
    }

    public synchronized boolean isDefaultTheme() {
        return themeResources == null;
    }

    /** The theme's color of the same name as resId, else the app's. */
    public synchronized int getColor(int resId) {
        // For example, the app's color "white" maps to the theme's color "white". A theme without
        // that name gives 0, and the app's color is used.
        int id = findThemeId(resId, "color");
        if (id != 0) {
            try {
                // A lookup that still fails here falls through to the app's resource below instead
                // of throwing.
                return themeResources.getColor(id);
            } catch (Resources.NotFoundException e) {
                // falls back to the app's color
            }
        }
        return context.getResources().getColor(resId);
    }

    /** The theme's drawable of the same name as resId, else the app's. */
    public synchronized Drawable getDrawable(int resId) {
        int id = findThemeId(resId, "drawable");
        if (id != 0) {
            try {
                return themeResources.getDrawable(id);
            } catch (Resources.NotFoundException e) {
                // falls back to the app's drawable
            }
        }
        return context.getResources().getDrawable(resId);
    }

    public Drawable getThemeDrawable(int resId) {
        return getDrawable(resId);
    }

    /** A copy of the drawable tinted with the theme color colorId. */
    public Drawable getTintedDrawable(int drawableId, int colorId) {
        Drawable drawable = getDrawable(drawableId);
        if (drawable == null) {
            return null;
        }
        // mutate() keeps the color filter off other drawables that share the same loaded state.
        drawable = drawable.mutate();
        // SRC_IN keeps the drawable's shape and fills it with the color.
        drawable.setColorFilter(getColor(colorId), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** The toolbar's back icon tinted with the theme color colorId. */
    public Drawable getTintedDrawable(Context context, int colorId) {
        // Always the back icon; only the tint color varies with the argument.
        return getTintedDrawable(R.drawable.toolbar_back, colorId);
    }

    /** Id in the theme package of the resource named like the app's resId, or 0. */
    private int findThemeId(int resId, String type) {
        if (themeResources == null) {
            return 0;
        }
        try {
            // The name comes from the app's resources, so resId must be one of the app's own ids;
            // an unknown id gives 0.
            String name = context.getResources().getResourceEntryName(resId);
            // getIdentifier gives 0 when the theme lacks the name, which the callers read as a
            // fall back to the app's resource.
            return themeResources.getIdentifier(name, type, themePackage);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    /** The colour of a page's main text. */
    public int getMainTextColor() {
        return getColor(R.color.popupbox_content_text);
    }

    /** A button background: the drawable normalId, and pressedId while pressed. */
    public Drawable getStateDrawable(int normalId, int pressedId) {
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        // The pressed state is added first, because the list matches states in order and the empty
        // set matches any state.
        states.addState(new int[]{android.R.attr.state_pressed}, getDrawable(pressedId));
        states.addState(new int[0], getDrawable(normalId));
        return states;
    }

    /** A drawable of the theme's colour colorId. */
    public Drawable getColorDrawable(int colorId) {
        return new android.graphics.drawable.ColorDrawable(getColor(colorId));
    }

    /** Whether a theme package other than the app's own is applied. */
    public boolean hasCustomTheme() {
        return !isDefaultTheme();
    }

    /** The theme's page background: its colour of the name "white". */
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(getColor(com.file.android.filemanaget.R.color.white));
    }

    /** The theme's folder icon. */
    public Drawable getFolderIcon() {
        return getDrawable(com.file.android.filemanaget.R.drawable.format_folder);
    }

    /** A television or screen without touch, where grids keep more columns. */
    public boolean isSpecialDevice() {
        return com.pelvorix.android.util.StringUtils.isOnTv();
    }
}
