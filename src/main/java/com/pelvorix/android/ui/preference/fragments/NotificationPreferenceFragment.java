/*
 * Builds the notification settings screen. The ongoing storage notification checkbox is always
 * bound. When NewFileNotifyManager reports no notification-bar support, the two notification-bar
 * items are removed; otherwise bindPreferences wires them together with the app-log and
 * daily-report checkboxes. The notification-bar type dialog lists the configured file types plus
 * an extra "1MB" size rule. It may pre-select a default set on first use and saves the selection
 * on dismiss before telling the manager to reload.
 */
package com.pelvorix.android.ui.preference.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.BasePreferenceFragment;
import com.pelvorix.android.pop.app.log.AppPsLogManager;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.analysis.daily.AnalysisDailyManager;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

import app.analysis.NewFileNotifyManager;
import app.analysis.ResidentToolbarPrefs;
import app.analysis.SdcardNotificationManager;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class NotificationPreferenceFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notificatioin);
        bindStorageNotification();

        if (!NewFileNotifyManager.getInstance().isNotificationBarSupported()) {
            // Any exception during removal is ignored. bindPreferences is not run in this branch,
            // since the items it looks up are meant to be absent.
            try {
                PreferenceScreen prefScreen = getPreferenceScreen();
                prefScreen.removePreference(findPreference("new_file_notificationbar_setting"));
                prefScreen.removePreference(findPreference("new_file_notificationbar_format"));
            } catch (Exception e) {
                // do nothing
            }
        } else {
            bindPreferences();
        }
    }

    /** The ongoing storage notification: on shows it at once, off cancels it. */
    private void bindStorageNotification() {
        // The box is loaded from ResidentToolbarPrefs rather than left at its saved preference
        // value. The listener writes back there before starting or stopping the notification
        // through SdcardNotificationManager.
        CheckBoxPreference storageBox = (CheckBoxPreference) findPreference(ResidentToolbarPrefs.KEY_ENABLED);
        storageBox.setChecked(ResidentToolbarPrefs.isEnabled());
        storageBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean on = (Boolean) newValue;
                ResidentToolbarPrefs.setEnabled(on);
                if (on) {
                    SdcardNotificationManager.getInstance().onManualEnable();
                } else {
                    SdcardNotificationManager.getInstance().onDisable();
                }
                return true;
            }
        });
    }

    private void bindPreferences() {
        final Preference formatPreference = findPreference("new_file_notificationbar_format");
        formatPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showNotificationBarDialog();
                return true;
            }
        });

        CheckBoxPreference notifyCheckBox = (CheckBoxPreference) findPreference("new_file_notificationbar_setting");
        if (notifyCheckBox != null) {
            notifyCheckBox.setChecked(FeatureSettings.getInstance().isNewFileNotificationEnabled());
            notifyCheckBox
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean tag = (Boolean) newValue;

                            // The format item is enabled exactly when the box is checked. Unlike
                            // the floating notice, no permission step is involved, so the change
                            // applies immediately.
                            if (tag) {
                                formatPreference.setEnabled(true);
                            } else {
                                formatPreference.setEnabled(false);
                            }

                            // The manager is told on every change. The checkbox's own persisted
                            // value is kept separately because the listener returns true.
                            NewFileNotifyManager.getInstance().enableNotification(tag);

                            return true;

                        }
                    });
        }

        // Initial enabled state mirrors the checkbox, which was just loaded from FeatureSettings.
        formatPreference.setEnabled(notifyCheckBox.isChecked());

        // In restricted mode these settings stay locked unless explicitly allowed
        if (FexApplication.getInstance().limitedMode && !AppSettings.getInstance().isNewFileNotifyEnabled()) {
            notifyCheckBox.setEnabled(false);
            formatPreference.setEnabled(false);
        }

        CheckBoxPreference appsPreference = (CheckBoxPreference) findPreference("new_file_ps_apps");
        if (appsPreference != null) {
            appsPreference.setChecked(AppPsLogManager.getInstance().isEnabled());
            appsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A failure while casting or applying the new value is printed and swallowed,
                    // and the change is still accepted by returning true.
                    try {
                        boolean isOpen = (Boolean) newValue;
                        AppPsLogManager.getInstance().setEnabled(isOpen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });
        }

        CheckBoxPreference reportPreference = (CheckBoxPreference) findPreference("new_file_daily_report");
        if (reportPreference != null) {
            // The summary is the fixed summary string followed directly by the report time text,
            // with no separator added here.
            reportPreference.setSummary(getString(R.string.preference_new_file_daily_report_summary) + AnalysisDailyManager.getInstance().getReportTimeText());
            reportPreference.setChecked(AnalysisDailyManager.getInstance().isReportEnabled());
            reportPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean open = (Boolean) newValue;
                    AnalysisDailyManager.getInstance().setReportEnabled(open);
                    return true;
                }
            });
        }
    }

    /**
     * Builds a multi-select dialog from the configured file types plus one trailing size rule. It
     * picks the initial selection from the stored set or a fallback default, then saves the edited
     * copy when the dialog closes.
     */
    private void showNotificationBarDialog() {
        String[] entries = getResources().getStringArray(R.array.preference_new_file_notify_entries);
        final String[] values = getResources().getStringArray(R.array.preference_new_file_notify_values);

        // 加1MB的选项
        final String[] shownValues = new String[values.length+1];
        // Both arrays get one extra slot at the end. For example, with 5 configured types, indices
        // 0 to 4 copy the entries and values, and index 5 holds the size-rule label and the value
        // "1MB".
        final String[] shownentries = new String[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            shownentries[i] = entries[i];
            shownValues[i] = values[i];
        }
        String sizeRuleSummary = getSizeRuleSummary();
        shownentries[shownValues.length-1] = sizeRuleSummary;
        shownValues[shownValues.length-1] ="1MB";

        // From here, entries refers to the extended array, so the dialog also shows the size-rule
        // label at the last index.
        entries = shownentries;

        Set<String> tmpValues = FeatureSettings.getInstance().getStringSet("new_file_notificationbar_setting");
        final boolean[] checked = new boolean[shownValues.length];

        boolean isLocalshow = FeatureSettings.getInstance().isDefaultNotificationBarTypesShown();//是否假的默认设置已经展示过了
        boolean isCMSUpdate = FeatureSettings.getInstance().isNotificationBarTypesUpdatedByCms();//cms是否更新过新文件提醒配置
        // Defaults are injected only when the default has not been shown, CMS has not updated the
        // set, and the stored set is not an explicit empty selection. So a null or non-empty
        // stored set is replaced by img, apk and 1MB, and only the first two of these must match
        // values in the resource array.
        if(!isLocalshow){
            if(isCMSUpdate){
                AppLog.e("notifyfiletype", "不采取措施，因为tTmpValues已经是cms配置");
            }else{
                if(tmpValues != null && tmpValues.size()==0){
                    AppLog.e("notifyfiletype", "旧用户已经设置过，并且全部关闭，不采取措施");
                }else{//cms没更新过
                    tmpValues=new HashSet<String>();
                    // 模拟一个默认值给用户
                    // 默认3个：图片类型、apk、大文件（超过1M），手动换成和values里的一模一样
                    tmpValues.add("img");
                    tmpValues.add("apk");
                    tmpValues.add("1MB");
                }
            }
        }else{
            AppLog.e("notifyfiletype", "展示过，不采取措施");
        }

        // A separate copy is edited, so the set returned by FeatureSettings is not changed by the
        // toggles. If tmpValues is still null here (after a CMS update or once defaults were
        // shown), every item starts unchecked.
        final Set<String> currentValues = new HashSet<String>();
        if (tmpValues != null) {
            currentValues.addAll(tmpValues);
        }

        for (int i = 0; i < shownValues.length; i++) {
            // Matches by value, not label. The last slot is checked only if "1MB" is in the set.
            checked[i] = currentValues.contains(shownValues[i].toString());
        }

        BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setTitle(getString(R.string.preference_new_file_notificationbar_title));
        dialog.setSelectable(true);
        dialog.setItems(null, entries,checked, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Each tap flips the flag and adds or removes the value at that index. The last
                // index adds or removes "1MB".
                checked[which] = !checked[which];
                if (checked[which]) {
                    currentValues.add(shownValues[which]);
                } else {
                    currentValues.remove(shownValues[which]);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saving on dismiss commits the selection however the dialog is closed. The
                // manager then reloads the notification-bar settings from the saved set.
                FeatureSettings.getInstance().saveStringSet("new_file_notificationbar_setting", currentValues);
                NewFileNotifyManager.getInstance().loadNotificationBarSettings();
                Toast.makeText(FexApplication.getInstance(), R.string.settings_done,
                        Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Builds the label for the extra size rule from three localized words, each followed by a
     * space, then a fixed "≥ 1 Mb". This text is set independently of the "1MB" value stored for
     * the same item.
     */
    private String getSizeRuleSummary(){
        StringBuilder builder = new StringBuilder();
        builder.append(getResources().getString(R.string.action_new)).append(" ");
        builder.append(getResources().getString(R.string.category_file)).append(" ");
        builder.append(getResources().getString(R.string.sort_by_size)).append(" ");
        builder.append("≥ ").append("1").append(" Mb");
        return builder.toString();
    }



}
