/*
 * Adds single-choice list building on top of CustomDialogBuilder: an array of texts or objects
 * becomes a list of DialogItems that all use the RadioBtnViewHolder type, with one index
 * preselected. The builder is then shown through the usual create and show path, so the selection
 * mark and the scroll to the chosen row come from CustomDialog and DialogAdapter.
 */
package com.rennenia.common.widget.dialog;

import android.content.Context;

import com.rennenia.common.widget.dialog.vh.RadioBtnViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表 Dialog
 */
public class RadioDialog extends CustomDialog {
    protected RadioDialog() {
        super(null);
    }

    public static class RadioDialogBuilder extends CustomDialogBuilder {

        public RadioDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public CustomDialogBuilder setItemClickListener(OnDialogItemClickListener itemClickListener) {
            // Only delegates and returns the base builder type, so chaining after it loses the
            // radio setters.
            return super.setItemClickListener(itemClickListener);
        }

        public RadioDialogBuilder setRadioItems(CharSequence[] items, int selectedIndex) {
            if (items == null) {
                return this;
            }
            setSelectedIndex(selectedIndex);

            // 遍历
            int viewType = addViewHolderType(RadioBtnViewHolder.class);
            List<DialogAdapter.DialogItem> dialogItems = new ArrayList<>();
            for (int i = 0, len = items.length; i < len; i++) {
                DialogAdapter.DialogItem item = new DialogAdapter.DialogItem(viewType);
                item.text = items[i];
                dialogItems.add(item);
            }
            setItems(dialogItems);

            return this;
        }

        public RadioDialogBuilder setRadioItemsRes(int itemsRes, int selectedIndex) {
            // A String[] is accepted as a CharSequence[], so resource arrays reuse setRadioItems.
            CharSequence[] items = context.getResources().getStringArray(itemsRes);
            return setRadioItems(items, selectedIndex);
        }

        public RadioDialogBuilder setRadioObjects(Object[] objects, int selectedIndex) {
            if (objects == null) {
                return this;
            }
            setSelectedIndex(selectedIndex);

            int viewType = addViewHolderType(RadioBtnViewHolder.class);
            List<DialogAdapter.DialogItem> dialogItems = new ArrayList<>();
            for (int i = 0, len = objects.length; i < len; i++) {
                DialogAdapter.DialogItem item = new DialogAdapter.DialogItem(viewType);
                // Objects go into value and text stays null, so what the row shows depends on
                // RadioBtnViewHolder.
                item.value = objects[i];
                dialogItems.add(item);
            }
            setItems(dialogItems);

            return this;
        }
    }
}
