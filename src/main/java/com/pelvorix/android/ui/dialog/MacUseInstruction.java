/*
 * Builds a read-only dialog that shows the instruction text from resources inside a scroll view,
 * with an OK button that has no listener of its own.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.file.android.filemanaget.R;

/**
 * How to share a Mac's folders over SMB so that the app can reach them; opened from the help link
 * of the server and credentials dialogs ("from" names which).
 */
public class MacUseInstruction extends BaseDialog {
    public MacUseInstruction(Context context, String from) {
        super(context);
        setTitle(R.string.mac_use_instruction_title);
        TextView text = new TextView(context);
        // 16 dp turned into pixels by the display density; at density 2.0 that is 32 px, with any
        // fraction cut off by the cast.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, 0, pad, pad);
        text.setText(R.string.mac_use_instruction_content);
        // The scroll view lets long instruction text scroll inside the dialog.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(text);
        setContentView(scroll);
        setConfirmButton(R.string.confirm_ok, null);
    }

    public void showInstruction() {
        show();
    }
}
