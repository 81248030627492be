/*
 * Shows one nested PreferenceScreen of the hosting PopPreferenceActivity, picked by the
 * "pref_screen_key" argument, and takes the activity title from it; if no screen matches, the
 * fragment removes itself.
 */
package com.pelvorix.android.pop.app.settings;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.pelvorix.android.pop.app.PopPreferenceActivity;

public class SecondSettingsFragment extends BaseSettingsFragment {
    private PopPreferenceActivity activity;
    private PreferenceScreen screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (PopPreferenceActivity) getActivity();

        // Arguments must have been set on the fragment before it is created, because args is used
        // here without a null check.
        final Bundle args = getArguments();
        final String preferenceKey = args.getString("pref_screen_key"); //获取指定名称的PreferenceScreen
        screen = (PreferenceScreen) activity.getPreferenceRoot().findPreference(preferenceKey);

        // Removal uses commitAllowingStateLoss, so it still goes through if the activity state has
        // already been saved.
        if (screen == null) {
            // the requested screen is not available, so this fragment is closed
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else {
            setPreferenceScreen(screen);
            activity.setTitle(screen.getTitle());
        }
    }


}
