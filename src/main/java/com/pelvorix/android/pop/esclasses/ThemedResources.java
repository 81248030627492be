/*
 * Wraps an activity's Resources so that color and drawable lookups go to ThemeManager while a
 * non-default theme is applied; everything else goes to the wrapped object. wrap caches one
 * wrapper per base object. Configuration and metrics reads and writes are forwarded to the base,
 * so wrapper and base stay in step, and updateTheme applies the settings language to both.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Resources of an activity seen through the current theme and language: colors and drawables
 * come from the theme package when a theme other than the default is applied, and updateTheme
 * puts the language chosen in the settings into the configuration. One wrapper is kept per base
 * Resources, so an activity gets the same object on every getResources call.
 */
public class ThemedResources extends Resources {

    /**
     * Keys are weak and values are WeakReferences. The wrapper holds its base strongly, so a
     * strong value would keep its own key alive and the entry would never be cleared.
     */
    private static final Map<Resources, WeakReference<ThemedResources>> wrappers = new WeakHashMap<>();

    private final Resources base;

    private ThemedResources(Resources base) {
        // The super constructor needs assets, metrics and configuration; the overrides below still
        // forward to base afterwards.
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.base = base;
    }

    /**
     * The wrapper of res (res itself when it already is one).
     */
    public static ThemedResources wrap(Resources res) {
        if (res instanceof ThemedResources) {
            return (ThemedResources) res;
        }
        // Lookup and insertion happen under one lock, so two threads wrapping the same Resources
        // get the same wrapper.
        synchronized (wrappers) {
            WeakReference<ThemedResources> ref = wrappers.get(res);
            ThemedResources wrapper = ref != null ? ref.get() : null;
            // A wrapper that has been collected, leaving its reference empty, is replaced by a new
            // one.
            if (wrapper == null) {
                wrapper = new ThemedResources(res);
                wrappers.put(res, new WeakReference<>(wrapper));
            }
            return wrapper;
        }
    }

    /**
     * The wrapped resources, whose configuration is the real one.
     */
    public Resources getBaseResources() {
        return base;
    }

    /**
     * Applies the language of the settings to the base resources and this wrapper (a
     * configuration change resets it to the system's).
     */
    public void updateTheme() {
        // Only a copy is changed, so the base configuration stays untouched when setLocale reports
        // nothing to apply.
        Configuration config = new Configuration(base.getConfiguration());
        if (LocaleHelper.setLocale(config)) {
            base.updateConfiguration(config, base.getDisplayMetrics());
            // super is called directly, because this class's own updateConfiguration would update
            // base a second time.
            super.updateConfiguration(config, base.getDisplayMetrics());
        }
    }

    /**
     * Same as updateTheme.
     */
    public void refresh() {
        updateTheme();
    }

    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        super.updateConfiguration(config, metrics);
        // Called by the super constructor too, before base is set.
        if (base != null) {
            // Writes go to base as well, keeping base's configuration, which getConfiguration
            // returns, in step.
            base.updateConfiguration(config, metrics);
        }
    }

    @Override
    public Configuration getConfiguration() {
        return base != null ? base.getConfiguration() : super.getConfiguration();
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        return base != null ? base.getDisplayMetrics() : super.getDisplayMetrics();
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        // Texts are never themed; their language comes from the configuration applied in
        // updateTheme.
        return base.getText(id);
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        ThemeManager theme = getThemeManager();
        return theme != null ? theme.getColor(id) : base.getColor(id);
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        ThemeManager themeManager = getThemeManager();
        // While a theme is applied, the passed Theme is ignored and ThemeManager picks the color.
        return themeManager != null ? themeManager.getColor(id) : base.getColor(id, theme);
    }

    @Override
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        // Color state lists always come from base, so selectors are not themed here.
        return base.getColorStateList(id);
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        ThemeManager theme = getThemeManager();
        return theme != null ? theme.getDrawable(id) : base.getDrawable(id);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        ThemeManager themeManager = getThemeManager();
        return themeManager != null ? themeManager.getDrawable(id) : base.getDrawable(id, theme);
    }

    /**
     * The theme manager while a theme other than the default is applied, else null (also before
     * the application object exists).
     */
    private static ThemeManager getThemeManager() {
        // Resources can be read before the application object exists; the default resources are
        // used then.
        if (FexApplication.getInstance() == null) {
            return null;
        }
        ThemeManager theme = ThemeManager.getInstance();
        return theme.isDefaultTheme() ? null : theme;
    }
}
