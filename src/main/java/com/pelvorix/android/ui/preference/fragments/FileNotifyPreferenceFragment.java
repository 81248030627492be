/*
 * Builds the settings screen for the floating new-file notice and keeps its two sub-options (file
 * format and APK) in step with the main checkbox. Turning the checkbox on needs the overlay
 * permission. If it is already granted the float is enabled at once; otherwise a permission
 * request runs and its callback either enables the float or unchecks the box. setEnabledState is
 * the one place that enables or disables both sub-options and tells NewFileNotifyManager. The
 * file-type dialog edits a set of type values and saves it when the dialog is dismissed, after
 * which the manager reloads its settings.
 */
package com.pelvorix.android.ui.preference.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.BasePreferenceFragment;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.widget.LogChooseFileTypeDialog;
import com.file.android.filemanaget.R;
import com.zenberix.runtime.PermissionGrantCallback;
import com.zenberix.runtime.PermissionRequest;
import com.zenberix.runtime.PermissionChecker;

import app.analysis.NewFileNotifyManager;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class FileNotifyPreferenceFragment extends BasePreferenceFragment {

    /**
     * Held so a configuration change can resize the popup while it is open. It stays null until
     * the APK item is first clicked, then keeps the most recent popup.
     */
    private LogChooseFileTypeDialog notifyPopup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_file_notify);
        bindPreferences();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(notifyPopup != null){
            notifyPopup.adjustWindowSize();
        }
    }

    private void bindPreferences() {
        final Preference formatPreference = findPreference("new_file_format");
        final Preference apkPreference = findPreference("new_apk_format");

        formatPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showFileTypeDialog();
                return true;
            }
        });

        apkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                EventReporter.getInstance().reportEvent("apk_select_settings_click", "click");
                showNotifyPopup();
                return true;
            }
        });

        final CheckBoxPreference notifyCheckBox = (CheckBoxPreference) findPreference("new_file_notify_setting");
        if (notifyCheckBox != null) {
            notifyCheckBox.setChecked(FeatureSettings.getInstance().isNewFileFloatEnabled());
            notifyCheckBox
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            final boolean tag = (Boolean) newValue;

                            if (tag) {
                                // Overlay already allowed: apply immediately. In the other branch
                                // the request is asynchronous, and the listener still returns true
                                // below, so the box shows checked while the request is pending
                                // until onDenied reverts it.
                                if (PermissionChecker.canDrawOverlays(FexApplication.getInstance())){
                                    setEnabledState(formatPreference, tag, apkPreference);
                                }else {
                                    PermissionRequest.Companion.with(FexApplication.getInstance()).permission(Manifest.permission.SYSTEM_ALERT_WINDOW).request(new PermissionGrantCallback() {
                                        @Override
                                        public void onGranted() {
                                            setEnabledState(formatPreference, tag, apkPreference);
                                        }

                                        @Override
                                        public void onDenied() {
                                            // This reverts only the checkbox. setChecked does not
                                            // invoke the change listener, so enableFloat is not
                                            // called on denial and the sub-options keep their
                                            // current enabled state.
                                            notifyCheckBox.setChecked(false);
                                        }
                                    });
                                }
                            } else {
                                setEnabledState(formatPreference, tag, apkPreference);
                            }
                            //关闭
                            if (!tag) {
                                // Wrapped so a failure in event reporting cannot prevent the
                                // return true below and block the checkbox change.
                                try {
                                    EventReporter.getInstance().reportAction("newfile_float", "close_click");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            return true;

                        }
                    });
        }

        // The sub-options start with the same enabled state as the checkbox, which was just loaded
        // from FeatureSettings above.
        formatPreference.setEnabled(notifyCheckBox.isChecked());
        apkPreference.setEnabled(notifyCheckBox.isChecked());

        // In restricted mode these settings stay locked unless explicitly allowed
        if (FexApplication.getInstance().limitedMode && !AppSettings.getInstance().isNewFileNotifyEnabled()) {
            notifyCheckBox.setEnabled(false);
            formatPreference.setEnabled(false);
            apkPreference.setEnabled(false);
        }
    }

    /**
     * Both sub-options share one enabled state with the float itself. For example, state false
     * greys out the format and APK items and calls enableFloat(false).
     */
    private void setEnabledState(Preference preference, boolean state,Preference apkPreference) {
        preference.setEnabled(state);
        apkPreference.setEnabled(state);
        NewFileNotifyManager.getInstance().enableFloat(state);
    }

    /**
     * Shows a multi-select dialog whose entries (labels) and values (stored keys) arrays are
     * parallel by index. The checked flags are derived from which values appear in the stored set.
     */
    private void showFileTypeDialog() {
        String[] entries = getResources().getStringArray(R.array.preference_new_file_notify_entries);
        final String[] values = getResources().getStringArray(R.array.preference_new_file_notify_values);
        Set<String> tmpValues = FeatureSettings.getInstance().getStringSet("new_file_notify_setting");
        final Set<String> currentValues;
        final boolean[] checked = new boolean[values.length];

        // With no stored set yet, every type counts as selected, so the first open shows all
        // entries checked. An empty stored set instead shows none checked.
        if (tmpValues == null) {
            currentValues = new HashSet<String>();

            for (int i = 0; i < values.length; i++) {
                currentValues.add(values[i]);
            }
        } else {
            // Uses the returned set object itself, so the toggles below modify it in place before
            // it is saved.
            currentValues = tmpValues;
        }
        for (int i = 0; i < values.length; i++) {
            checked[i] = currentValues.contains(values[i].toString());
        }

        BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setTitle(getString(R.string.preference_new_file_notify_title));
        dialog.setSelectable(true);
        dialog.setItems(null, entries, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each tap flips the flag and adds or removes the value at the same index. For
                // example, tapping index 2 while it is checked unchecks it and removes values[2].
                checked[which] = !checked[which];
                if (checked[which]) {
                    currentValues.add(values[which]);
                } else {
                    currentValues.remove(values[which]);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saving on dismiss commits the selection however the dialog is closed. The
                // manager is reloaded afterwards so it reads the newly saved set.
                FeatureSettings.getInstance().saveStringSet("new_file_notify_setting", currentValues);
                NewFileNotifyManager.getInstance().loadNewFileSettings();
                Toast.makeText(FexApplication.getInstance(), R.string.settings_done,
                        Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }


    private void showNotifyPopup(){
         // Each click creates a fresh popup and replaces the field, so only the latest popup is
         // resized on a configuration change.
         notifyPopup = new LogChooseFileTypeDialog(getActivity());
        notifyPopup.show();
    }

}
