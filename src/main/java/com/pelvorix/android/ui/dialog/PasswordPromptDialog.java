/*
 * Builds one password field, or two when encrypting, in a vertical layout. OK validates the fields
 * and calls onConfirm only when they pass, while the Cancel button and a cancel such as back both
 * call onCancelled. The single option flag is reported by isEncryptFilename or
 * isAgainEncryptNoPassword depending on the mode, so at most one of them is true. getPassword
 * reads the field live, so subclasses read it inside onConfirm.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

/**
 * Asks for the password of an encrypt or decrypt task; encrypting asks for it twice.
 * Subclasses act on the answer in onConfirm and onCancelled (also reached by back); both must
 * dismiss the dialog.
 */
public abstract class PasswordPromptDialog extends BaseDialog {

    private final boolean encrypt;
    private final EditText passwordInput;
    /**
     * Null when decrypting; the OK handler relies on that null to skip the match check.
     */
    private final EditText confirmInput;
    /** Encrypting: also encrypt the file names. Decrypting: keep the encrypted files. */
    private boolean option = false;

    public PasswordPromptDialog(Context context, boolean encrypt) {
        super(context);
        this.encrypt = encrypt;
        setTitle(encrypt ? R.string.action_encrypt : R.string.action_decrypt);

        // 16 dp side padding converted to pixels by the display density.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, 0, pad, 0);

        passwordInput = newPasswordInput(context);
        layout.addView(passwordInput, matchWidth());
        if (encrypt) {
            confirmInput = newPasswordInput(context);
            layout.addView(confirmInput, matchWidth());
        } else {
            confirmInput = null;
        }

        setContentView(layout);

        setConfirmButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty password returns without calling onConfirm and only moves focus to the
                // first field, with no message.
                if (TextUtils.isEmpty(getPassword())) {
                    passwordInput.requestFocus();
                    return;
                }
                // Compared exactly, untrimmed, so a trailing space makes the two differ; a
                // mismatch shows a toast and focuses the confirmation field.
                if (confirmInput != null && !getPassword().equals(confirmInput.getText().toString())) {
                    Toaster.showResource(R.string.msg_wrong_password);
                    confirmInput.requestFocus();
                    return;
                }
                onConfirm();
            }
        });
        setCancelButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelled();
            }
        });
        // Covers cancelling without the button, such as pressing back, so onCancelled runs for
        // that path too.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelled();
            }
        });
    }

    private static EditText newPasswordInput(Context context) {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return input;
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** OK was pressed with a password given (and, when encrypting, confirmed). */
    protected abstract void onConfirm();

    /** Cancel or back was pressed. */
    protected abstract void onCancelled();

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    /**
     * Sets the dialog's option: when encrypting, encrypt the file names too; when decrypting,
     * keep the encrypted files. Off unless set.
     */
    public void setOption(boolean option) {
        this.option = option;
    }

    /** Encrypting: whether the file names are encrypted too. */
    public boolean isEncryptFilename() {
        // Example: decrypting with option true gives isEncryptFilename false and
        // isAgainEncryptNoPassword true.
        return encrypt && option;
    }

    /** Decrypting: whether the files are decrypted to new copies and the encrypted ones kept. */
    public boolean isAgainEncryptNoPassword() {
        return !encrypt && option;
    }

    /**
     * Address for recovering a forgotten password. This dialog does not ask for one, so it is
     * null.
     */
    public String getEmail() {
        return null;
    }
}
