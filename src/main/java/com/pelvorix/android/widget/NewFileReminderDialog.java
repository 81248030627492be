/*
 * Shows the checked log file types as one line of text. On OK it marks the offer as accepted in
 * FeatureSettings, then merges those types into the stored set of new-file alerts. onConfirm maps
 * each checked item through toSettingKey, joins the keys with the saved set, writes the result
 * back and has NewFileNotifyManager reload. The protected constructor lets a subclass mark a
 * different alert key.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.file.android.filemanaget.R;

import app.analysis.NewFileNotifyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * After the log was filtered by file type, offers to turn on new-file alerts for the chosen types.
 * Once the offer is accepted, the dialog's alert key is set, and the log page stops offering it.
 */
public class NewFileReminderDialog extends ConfirmPanelDialog {
    public static final String ALERT_KEY = "key_log_set_new_file_reminder_alert";
    /**
     * Holds the set of enabled alert keys; null stands for all of them.
     */
    private static final String NOTIFY_KEY = "new_file_notify_setting";
    /**
     * Setting keys of the alert categories, as NewFileNotifyManager reads them.
     */
    private static final String[] ALL_KEYS = {"img", "vid", "mus", "apk", "doc", "zip"};

    private final String alertKey;
    private final List<LogChooseFileTypeItem> items;

    public NewFileReminderDialog(Context context, List<LogChooseFileTypeItem> fileTypes) {
        this(context, fileTypes, ALERT_KEY);
    }

    protected NewFileReminderDialog(Context context, List<LogChooseFileTypeItem> items, String alertKey) {
        super(context);
        this.alertKey = alertKey;
        // Null becomes empty: the message is then blank and OK adds no keys.
        this.items = items != null ? items : new ArrayList<LogChooseFileTypeItem>();
        buildViews();
    }

    private void buildViews() {
        TextView message = new TextView(context);
        message.setText(getMessage());
        setContentWithButtons(message, null);
    }

    /**
     * The names of the checked items, joined by commas.
     */
    protected CharSequence getMessage() {
        List<String> names = new ArrayList<>();
        for (LogChooseFileTypeItem item : items) {
            // Items without a label are left out of the text but are still counted in onConfirm.
            if (item.isChecked && item.textId != null) {
                names.add(item.textId);
            }
        }
        return TextUtils.join(", ", names);
    }

    /**
     * Accepting sets the alert key, then applies the offer; back and cancel do neither.
     */
    @Override
    protected void onOk() {
        // Written before onConfirm, so the key is set even when onConfirm returns early.
        FeatureSettings.getInstance().putBoolean(alertKey, true);
        onConfirm();
        dismiss();
    }

    /**
     * Turns on alerts for the checked types, keeping the types already on.
     */
    protected void onConfirm() {
        Set<String> saved = FeatureSettings.getInstance().getStringSet(NOTIFY_KEY);
        // No saved set means every type is on already.
        if (saved == null) {
            return;
        }
        // Copied into a new HashSet before the checked types are added.
        Set<String> keys = new HashSet<>(saved);
        for (LogChooseFileTypeItem item : items) {
            String key = toSettingKey(item.getType());
            // Unchecked items and types without a key add nothing, and keys already saved are
            // never removed.
            if (item.isChecked && key != null) {
                keys.add(key);
            }
        }
        // A full set is stored as null, the form that means all types; toSettingKey never yields
        // "zip", so this happens only when "zip" was already saved.
        if (keys.containsAll(Arrays.asList(ALL_KEYS))) {
            keys = null;
        }
        FeatureSettings.getInstance().putStringSet(NOTIFY_KEY, keys);
        // Reloaded after the write so the manager uses the new set.
        NewFileNotifyManager.getInstance().loadNewFileSettings();
    }

    /**
     * Log item type (1 image, 2 audio, 3 video, 4 document, 6 apk) to alert setting key.
     */
    private static String toSettingKey(int type) {
        switch (type) {
            case 1: return "img";
            case 2: return "mus";
            case 3: return "vid";
            case 4: return "doc";
            case 6: return "apk";
            // Any other type, 5 included, has no alert key.
            default: return null;
        }
    }
}
