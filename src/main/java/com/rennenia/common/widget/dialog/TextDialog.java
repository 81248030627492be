/*
 * Turns an array of texts into a plain text list in which each item uses a TextViewHolder type
 * registered on this builder.
 */
package com.rennenia.common.widget.dialog;

import android.content.Context;

import com.rennenia.common.widget.dialog.vh.TextViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本列表 Dialog
 */
public class TextDialog extends CustomDialog {
    protected TextDialog() {
        super(null);
    }

    public static class TextDialogBuilder extends CustomDialogBuilder {

        public TextDialogBuilder(Context context) {
            super(context);
        }

        public TextDialogBuilder setTextItems(CharSequence[] items) {
            if (items == null) {
                return this;
            }

            // Each call registers a new type id, and because the map is then non-empty, setItems
            // adds no default types; a repeated call replaces the items.
            int viewType = addViewHolderType(TextViewHolder.class);
            List<DialogAdapter.DialogItem> dialogItems = new ArrayList<>();
            for (int i = 0, len = items.length; i < len; i++) {
                DialogAdapter.DialogItem item = new DialogAdapter.DialogItem(viewType);
                item.text = items[i];
                dialogItems.add(item);
            }
            setItems(dialogItems);

            return this;
        }
    }
}
