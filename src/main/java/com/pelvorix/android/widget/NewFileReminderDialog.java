package com.pelvorix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings2;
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
public class NewFileReminderDialog extends Dialog {
    public static final String ALERT_KEY = "key_log_set_new_file_reminder_alert";
    private static final String NOTIFY_KEY = "new_file_notify_setting";
    /**
     * Setting keys of the alert categories, as NewFileNotifyManager reads them.
     */
    private static final String[] ALL_KEYS = {"img", "vid", "mus", "apk", "doc", "zip"};

    protected final Context context;
    private final String alertKey;
    private final List<LogChooseFileTypeItem> items;

    /**
     * Back closes the dialog like cancel.
     */
    public DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                close(false);
                return true;
            }
            return false;
        }
    };

    public NewFileReminderDialog(Context context, List<LogChooseFileTypeItem> fileTypes) {
        this(context, fileTypes, ALERT_KEY);
    }

    protected NewFileReminderDialog(Context context, List<LogChooseFileTypeItem> items, String alertKey) {
        super(context, R.style.common_alert_dialog);
        this.context = context;
        this.alertKey = alertKey;
        this.items = items != null ? items : new ArrayList<LogChooseFileTypeItem>();
        setCanceledOnTouchOutside(false);
        buildViews();
    }

    private void buildViews() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(getMessage());
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.confirm_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });
        Button ok = new Button(context);
        ok.setText(R.string.confirm_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * The names of the checked items, joined by commas.
     */
    protected CharSequence getMessage() {
        List<String> names = new ArrayList<>();
        for (LogChooseFileTypeItem item : items) {
            if (item.isChecked && item.textId != null) {
                names.add(item.textId);
            }
        }
        return TextUtils.join(", ", names);
    }

    private void close(boolean confirmed) {
        if (confirmed) {
            AppSettings2.getInstance().putBoolean(alertKey, true);
            onConfirm();
        }
        dismiss();
    }

    /**
     * Turns on alerts for the checked types, keeping the types already on.
     */
    protected void onConfirm() {
        Set<String> saved = AppSettings2.getInstance().getStringSet(NOTIFY_KEY);
        // No saved set means every type is on already.
        if (saved == null) {
            return;
        }
        Set<String> keys = new HashSet<>(saved);
        for (LogChooseFileTypeItem item : items) {
            String key = toSettingKey(item.getType());
            if (item.isChecked && key != null) {
                keys.add(key);
            }
        }
        if (keys.containsAll(Arrays.asList(ALL_KEYS))) {
            keys = null;
        }
        AppSettings2.getInstance().putStringSet(NOTIFY_KEY, keys);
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
            default: return null;
        }
    }

    @Override
    public void show() {
        super.show();
        adjustWindowHeight();
    }

    public void adjustWindowHeight() {
        FileTypeChooseDialog.adjustHeight(this, context);
    }
}
