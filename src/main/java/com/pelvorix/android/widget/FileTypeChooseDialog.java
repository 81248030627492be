/*
 * Builds one CheckBox per LogChooseFileTypeItem in a scrolling column and, on OK, turns the box
 * states into a type map and a label for the listener. The boxes and items lists share indexes, so
 * saveSelection reads box i for item i. Item flags are written back only after the empty check
 * passes, just before the dialog closes and the listener runs.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.text.TextUtils;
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
 * the choice is saved; back or cancel closes the dialog and leaves them as they were.
 */
public class FileTypeChooseDialog extends ConfirmPanelDialog {

    /**
     * Receives a saved choice: the label to show, the chosen types (type to type) and the items
     * with their new checked flags.
     */
    public interface FileTypeSelectionListener {
        void save(String selectedCategoryName, HashMap<Integer, Integer> categoryMap,
                  List<LogChooseFileTypeItem> list);
    }

    private final FileTypeSelectionListener listener;
    private final List<LogChooseFileTypeItem> items;
    /**
     * One box per item, in item order, filled once by buildViews.
     */
    private final List<CheckBox> boxes = new ArrayList<>();

    public FileTypeChooseDialog(Context context, FileTypeSelectionListener listener, List<LogChooseFileTypeItem> items) {
        super(context);
        this.listener = listener;
        // A null list becomes an empty one, so the dialog still builds, and OK then always shows
        // the nothing-checked hint.
        this.items = items != null ? items : new ArrayList<LogChooseFileTypeItem>();
        buildViews();
    }

    private void buildViews() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (LogChooseFileTypeItem item : items) {
            CheckBox box = new CheckBox(context);
            box.setText(item.textId);
            box.setChecked(item.isChecked);
            // An icon of 0 means none; any other value is drawn at the right end of the box.
            if (item.icon != 0) {
                box.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.icon, 0);
            }
            boxes.add(box);
            list.addView(box);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // Height 0 with weight 1 lets the scrolling list take the space the buttons leave.
        setContentWithButtons(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    protected void onOk() {
        saveSelection();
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
                // Each type maps to itself, so the map works as a set; two items with the same
                // type give one key.
                map.put(item.type, item.type);
                names.add(item.textId);
            }
        }
        if (map.isEmpty()) {
            Toast.makeText(context, R.string.log_choose_file_type_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only with at least one box checked, so a refused save never alters the items.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isChecked = boxes.get(i).isChecked();
        }
        // Counted by names: 4 of 4 checked gives the all-types string, and 2 of 4 gives the two
        // labels, such as "A, B".
        String label = names.size() == items.size()
                ? context.getString(R.string.log_choose_all_file_type) : TextUtils.join(", ", names);
        // Closed before the listener runs, with the items already updated.
        dismiss();
        if (listener != null) {
            listener.save(label, map, items);
        }
    }
}
