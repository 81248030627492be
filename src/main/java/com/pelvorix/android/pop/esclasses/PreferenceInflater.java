/*
 * Pairs a preferences XML resource with its inflated PreferenceScreen. apply hands the resource id
 * and a getXml opener to ThemedXmlPass, and the callback matches each element to its preference by
 * key to swap in the themed icon.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import static com.pelvorix.android.pop.esclasses.ThemedXmlPass.ANDROID_NS;

/**
 * Second pass over a preferences XML after the framework inflated it: each preference with a key
 * and an icon gets the current theme's version of that icon. Does nothing with the default theme.
 */
public class PreferenceInflater {

    private final Context context;

    public PreferenceInflater(Context context) {
        this.context = context;
    }

    /**
     * Applies the theme to the preferences of screen that come from preferencesResId.
     */
    public void apply(int preferencesResId, PreferenceScreen screen) {
        // A null screen or context leaves the preferences unchanged.
        if (screen == null || context == null) {
            return;
        }
        ThemedXmlPass.run(context, preferencesResId, Resources::getXml, (theme, parser) -> {
            String key = parser.getAttributeValue(ANDROID_NS, "key");
            int icon = parser.getAttributeResourceValue(ANDROID_NS, "icon", 0);
            // An element without a key cannot be matched, and one without an icon reference has
            // nothing to replace; a literal or missing icon reads as 0.
            if (key == null || icon == 0) {
                return;
            }
            Preference preference = screen.findPreference(key);
            // A key that is not found in the screen is skipped.
            if (preference != null) {
                preference.setIcon(theme.getDrawable(icon));
            }
        });
    }
}
