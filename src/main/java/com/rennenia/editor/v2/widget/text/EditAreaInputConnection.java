/*
 * Wraps another InputConnection and forwards almost every call to it unchanged, with three
 * exceptions. Selection queries are answered from the edit area rather than the wrapped
 * connection. sendKeyEvent watches modifier key codes before forwarding, and records whether alt,
 * shift, sym or ctrl is currently down. clearMetaKeyStates resets those flags and tells the edit
 * area before forwarding. Other code reads the tracked modifiers through isShiftPressed,
 * isAltPressed and isCtrlPressed.
 */
package com.rennenia.editor.v2.widget.text;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

public class EditAreaInputConnection implements InputConnection {
    /**
     * Receives every forwarded call; its return values are passed straight back to the input
     * method.
     */
    private final InputConnection inputConnection;
    private final EditAreaView editArea;
    /**
     * Each flag reflects only the latest DOWN or UP event for its key codes, and left and right
     * keys share one flag. For example, ALT_LEFT down sets altPressed true, and a following
     * ALT_RIGHT up sets it false even if ALT_LEFT is still held.
     */
    private boolean altPressed, shiftPressed, symPressed;
    private boolean ctrlPressed;

    public EditAreaInputConnection(InputConnection inputConnection, EditAreaView editArea) {
        this.inputConnection = inputConnection;
        this.editArea = editArea;
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        return inputConnection.getTextBeforeCursor(n, flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        return inputConnection.getTextAfterCursor(n, flags);
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        // The flags argument is ignored; the text comes from the edit area's own selection.
        return editArea.getSelectedText();
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        return inputConnection.getCursorCapsMode(reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        // The extracted text is only the current selection, never the whole document, and the
        // request is ignored. A null selection becomes the empty string, so the offsets below are
        // 0.
        String text = editArea.getSelectedText();
        if (text == null)
            text = "";

        ExtractedText extractedText = new ExtractedText();
        extractedText.text = text;
        // Offsets are relative to the returned text, so all of it is reported as selected. A
        // selection "abc" gives text "abc", partialEndOffset 3 and selection 0..3.
        extractedText.partialEndOffset = text.length();
        extractedText.selectionStart = 0;
        extractedText.selectionEnd = text.length();
        extractedText.flags = 0;
        return extractedText;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return inputConnection.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        return inputConnection.setComposingText(text, newCursorPosition);
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        return inputConnection.setComposingRegion(start, end);
    }

    @Override
    public boolean finishComposingText() {
        return inputConnection.finishComposingText();
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        return inputConnection.commitText(text, newCursorPosition);
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        return inputConnection.commitCompletion(text);
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        return inputConnection.commitCorrection(correctionInfo);
    }

    @Override
    public boolean setSelection(int start, int end) {
        return inputConnection.setSelection(start, end);
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        return inputConnection.performEditorAction(editorAction);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        return inputConnection.performContextMenuAction(id);
    }

    @Override
    public boolean beginBatchEdit() {
        return inputConnection.beginBatchEdit();
    }

    @Override
    public boolean endBatchEdit() {
        return inputConnection.endBatchEdit();
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Any action other than ACTION_DOWN, such as ACTION_UP, clears the flag. The event is
        // always forwarded afterwards, whatever its key code.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_NUM:
                altPressed = event.getAction() == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                shiftPressed = event.getAction() == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_SYM:
                symPressed = event.getAction() == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                ctrlPressed = event.getAction() == KeyEvent.ACTION_DOWN;
                break;
        }
        return inputConnection.sendKeyEvent(event);
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        // All four flags are cleared whatever bits are in states. The edit area is told before the
        // wrapped connection sees the call.
        altPressed = false;
        shiftPressed = false;
        ctrlPressed = false;
        symPressed = false;

        editArea.onMetaKeyStatesCleared();
        return inputConnection.clearMetaKeyStates(states);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        return inputConnection.reportFullscreenMode(enabled);
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        return inputConnection.performPrivateCommand(action, data);
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        // requestCursorUpdates only exists from API 21. Older devices get false without the
        // wrapped connection being called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return inputConnection.requestCursorUpdates(cursorUpdateMode);
        return false;
    }

    public boolean isShiftPressed() {
        return shiftPressed;
    }

    public boolean isAltPressed() {
        return altPressed;
    }

    public boolean isCtrlPressed() {
        return ctrlPressed;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return inputConnection.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public Handler getHandler() {
        return inputConnection.getHandler();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void closeConnection() {
        inputConnection.closeConnection();
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        return inputConnection.commitContent(inputContentInfo, flags, opts);
    }
}
