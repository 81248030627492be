/*
 * Offers a single-choice list of four address kinds. types and labels are parallel arrays, so
 * index i of one belongs to index i of the other. The list opens with the current type
 * preselected. Picking an entry records the type, passes the type and its label to the listener,
 * and closes the list.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.file.android.filemanaget.R;

class TypeSelector {
    public int[] types = null;
    public String[] labels = null;
    public boolean enabled = true;

    private OnTypeSelectedListener listener;
    private int selectedType = 0;
    private int selectedIndex = 0;
    private Context context;

    public TypeSelector(Context context, int type, OnTypeSelectedListener listener) {
        this.context = context;
        this.selectedType = type;
        this.listener = listener;
        // Labels are built from localized strings at construction, so a later change of locale
        // does not reach an existing selector.
        this.types = new int[]{1, 2, 3, 4};
        this.labels = new String[]{"http(" + context.getString(R.string.indicator_web) + ")",
                "file(" + context.getString(R.string.location_local) + ")",
                "https(" + context.getString(R.string.indicator_web) + ")",
                "samba(" + context.getString(R.string.location_lan) + ")"};
    }

    /**
     * An unknown type falls back to index 0 (http) rather than -1, so getLabel and the
     * preselection never index out of range.
     */
    public int indexOfType(int type) {
        for (int i = 0; i < this.types.length; i++) {
            if (type == this.types[i]) {
                return i;
            }
        }
        return 0;
    }

    public String getLabel(int type) {
        int index = this.indexOfType(type);
        return this.labels[index];
    }

    public void show() {
        new BaseDialog.Builder(this.context).setTitle(R.string.action_select).setSingleChoiceItems(this.labels,
                this.indexOfType(this.selectedType),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TypeSelector.this.selectedIndex = which;
                        // The chosen position is mapped back through types. Position 3, for
                        // example, gives type 4 (samba).
                        TypeSelector.this.selectedType = TypeSelector.this.types[TypeSelector.this.selectedIndex];
                        if (TypeSelector.this.listener != null) {
                            TypeSelector.this.listener.onTypeSelected(TypeSelector.this.selectedType,
                                    TypeSelector.this.labels[TypeSelector.this.selectedIndex]);
                        }
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    public interface OnTypeSelectedListener {
        public void onTypeSelected(int type, String name);
    }
}
