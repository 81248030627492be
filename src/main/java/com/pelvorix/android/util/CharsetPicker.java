package com.pelvorix.android.util;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

/**
 * A list of the charsets of CharsetUtils.defaults, the current one checked; a tap hands the chosen
 * charset to the listener and closes the list.
 */
public class CharsetPicker {

    public interface Listener {
        void onCharsetSelected(String charsetName, String label, int index);
    }

    private final Context context;
    private final String current;
    private final Listener listener;

    public CharsetPicker(Context context, String current, Listener listener) {
        this.context = context;
        this.current = current;
        this.listener = listener;
    }

    /** The label of a charset: its name as CharsetUtils.defaults writes it, any case accepted. */
    public static String labelFor(String charset) {
        for (String name : CharsetUtils.defaults) {
            if (name.equalsIgnoreCase(charset)) {
                return name;
            }
        }
        return charset;
    }

    /** The words shown for a label: its row of charset_names, or the label itself. */
    public static String displayName(Context context, String label) {
        String[] names = context.getResources().getStringArray(R.array.charset_names);
        for (int i = 0; i < CharsetUtils.defaults.length; i++) {
            if (CharsetUtils.defaults[i].equals(label)) {
                return names[i];
            }
        }
        return label;
    }

    public void show() {
        final String[] names = context.getResources().getStringArray(R.array.charset_names);
        int checked = -1;
        for (int i = 0; i < CharsetUtils.defaults.length; i++) {
            if (CharsetUtils.defaults[i].equalsIgnoreCase(current)) {
                checked = i;
            }
        }
        new BaseDialog.Builder(context).setTitle(R.string.charset_choose_title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onCharsetSelected(CharsetUtils.defaults[which], names[which], which);
                    }
                }).show();
    }
}
