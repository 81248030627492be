package com.rennenia.editor.v2.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * The editor's text area. Its input connection (EditAreaInputConnection) notes the meta keys an
 * input method reports, so that ctrl + A, C, X and V select all, copy, cut and paste whether
 * ctrl comes from a hardware keyboard or from the input method.
 */
public class EditAreaView extends EditText {
    private EditAreaInputConnection connection;

    public EditAreaView(Context context) {
        super(context);
    }

    public EditAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection base = super.onCreateInputConnection(outAttrs);
        connection = base == null ? null : new EditAreaInputConnection(base, this);
        return connection;
    }

    /** The selected text, or null when nothing is selected. */
    public String getSelectedText() {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        return start < 0 || start == end ? null : getText().subSequence(start, end).toString();
    }

    /** The input method let go of its meta keys. */
    public void onMetaKeyStatesCleared() {
        clearComposingText();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.isCtrlPressed() || (connection != null && connection.isCtrlPressed())) {
            int id = keyCode == KeyEvent.KEYCODE_A ? android.R.id.selectAll
                    : keyCode == KeyEvent.KEYCODE_C ? android.R.id.copy
                    : keyCode == KeyEvent.KEYCODE_X ? android.R.id.cut
                    : keyCode == KeyEvent.KEYCODE_V ? android.R.id.paste : 0;
            if (id != 0) {
                return onTextContextMenuItem(id);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
