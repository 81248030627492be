package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.pelvorix.android.ui.theme.ThemeManager;

import org.xmlpull.v1.XmlPullParser;

/**
 * Second pass over a preferences XML after the framework inflated it: each preference with a key
 * and an icon gets the current theme's version of that icon. Does nothing with the default theme.
 */
public class PreferenceInflater {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context context;

    public PreferenceInflater(Context context) {
        this.context = context;
    }

    /**
     * Applies the theme to the preferences of screen that come from preferencesResId.
     */
    public void apply(int preferencesResId, PreferenceScreen screen) {
        if (screen == null || context == null) {
            return;
        }
        ThemeManager theme = ThemeManager.getInstance();
        if (theme.isDefaultTheme()) {
            return;
        }
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(preferencesResId);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String key = parser.getAttributeValue(ANDROID_NS, "key");
                int icon = parser.getAttributeResourceValue(ANDROID_NS, "icon", 0);
                if (key == null || icon == 0) {
                    continue;
                }
                Preference preference = screen.findPreference(key);
                if (preference != null) {
                    preference.setIcon(theme.getDrawable2(icon));
                }
            }
        } catch (Exception e) {
            // An XML that cannot be read again keeps the app's icons.
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }
}
