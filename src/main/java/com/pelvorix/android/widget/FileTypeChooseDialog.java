package com.pelvorix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user pick which file types the log shows. The items' checked flags change only when
 * the choice is saved; back or cancel leaves them as they were.
 */
public class FileTypeChooseDialog extends Dialog {

    /**
     * Receives a saved choice: the label to show, the chosen types (type to type) and the items
     * with their new checked flags.
     */
    public interface FileTypeSelectionListener {
        void save(String selectedCategoryName, HashMap<Integer, Integer> categoryMap,
                  List<LogChooseFileTypeItem> list);
    }

    private final Context context;
    private final FileTypeSelectionListener listener;
    private final List<LogChooseFileTypeItem> items;
    private final List<CheckBox> boxes = new ArrayList<>();

    /**
     * Back closes the dialog without saving.
     */
    public DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
                return true;
            }
            return false;
        }
    };

    public FileTypeChooseDialog(Context context, FileTypeSelectionListener listener, List<LogChooseFileTypeItem> items) {
        super(context, R.style.common_alert_dialog);
        this.context = context;
        this.listener = listener;
        this.items = items != null ? items : new ArrayList<LogChooseFileTypeItem>();
        setCanceledOnTouchOutside(false);
        buildViews();
    }

    private void buildViews() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (LogChooseFileTypeItem item : items) {
            CheckBox box = new CheckBox(context);
            box.setText(item.textId);
            box.setChecked(item.isChecked);
            if (item.icon != 0) {
                box.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.icon, 0);
            }
            boxes.add(box);
            list.addView(box);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.confirm_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(R.string.confirm_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Nothing checked keeps the dialog open with a hint. All checked gives the "all types" label,
     * otherwise the chosen names joined by commas.
     */
    private void saveSelection() {
        HashMap<Integer, Integer> map = new HashMap<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (boxes.get(i).isChecked()) {
                LogChooseFileTypeItem item = items.get(i);
                map.put(item.type, item.type);
                names.add(item.textId);
            }
        }
        if (map.isEmpty()) {
            Toast.makeText(context, R.string.log_choose_file_type_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isChecked = boxes.get(i).isChecked();
        }
        String label = names.size() == items.size()
                ? context.getString(R.string.log_choose_all_file_type) : TextUtils.join(", ", names);
        dismiss();
        if (listener != null) {
            listener.save(label, map, items);
        }
    }

    @Override
    public void show() {
        super.show();
        adjustWindowHeight();
    }

    /**
     * While showing, limits the height to 80% of the screen in landscape and 90% in portrait.
     */
    public void adjustWindowHeight() {
        adjustHeight(this, context);
    }

    static void adjustHeight(Dialog dialog, Context context) {
        if (!dialog.isShowing()) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        int screen = context.getResources().getDisplayMetrics().heightPixels;
        boolean landscape = context.getResources().getDisplayMetrics().widthPixels > screen;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = (int) (screen * (landscape ? 0.8 : 0.9));
        window.setAttributes(lp);
    }
}
