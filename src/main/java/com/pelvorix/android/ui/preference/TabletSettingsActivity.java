package com.pelvorix.android.ui.preference;

import com.pelvorix.android.pop.app.PopPreferenceActivity;

/**
 * Settings entry used in tablet mode; shows the same preferences, and honours the same
 * "category" extra, as PopPreferenceActivity.
 */
public class TabletSettingsActivity extends PopPreferenceActivity {
}
