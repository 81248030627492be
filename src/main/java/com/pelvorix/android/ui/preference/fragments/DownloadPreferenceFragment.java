/*
 * Loads the download settings screen and ties two checkboxes to effects beyond the stored
 * preference. One turns BrowserDownloaderActivity on or off as a package component. The other
 * pushes a multithreaded-copy flag into the FileSystemManager singleton. Both listeners return
 * true, so the new checkbox value is still persisted as usual.
 */
package com.pelvorix.android.ui.preference.fragments;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.pelvorix.android.pop.app.BrowserDownloaderActivity;
import com.pelvorix.android.pop.esclasses.BasePreferenceFragment;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

@SuppressLint("NewApi")
public class DownloadPreferenceFragment extends BasePreferenceFragment {

    private CheckBoxPreference browserDownloaderPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_download);

        // The cast assumes the key in pref_download names a CheckBoxPreference. The reference is
        // kept in a field so the listener below stays attached for the fragment's lifetime.
        browserDownloaderPreference = (CheckBoxPreference) findPreference("browser_downloader_disabled");
        browserDownloaderPreference
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        PackageManager pm = getActivity().getPackageManager();
                        ComponentName cN = new ComponentName(getActivity(),
                                BrowserDownloaderActivity.class);
                        // Checked means disabled, as the key name says. True sets the component to
                        // DISABLED and false sets it back to ENABLED, so the activity's
                        // availability is the inverse of the box.
                        boolean tag = (Boolean) newValue;
                        if (tag) {
                            pm.setComponentEnabledSetting(cN,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
                        } else {
                            pm.setComponentEnabledSetting(cN,
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);
                        }

                        return true;
                    }
                });

        CheckBoxPreference checkBoxPreference=(CheckBoxPreference)findPreference("multithread_copy_enabled");
        if(checkBoxPreference != null){
            checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The value is read through its string form, so Boolean.TRUE gives true and
                    // any other value gives false.
                    FileSystemManager.getInstance().setMultiThreadCopyEnabled(Boolean.valueOf(newValue.toString()));
                    return true;
                }
            });
        }
    }

}
