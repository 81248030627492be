package com.ralralor.appclones.classes;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * The lock screen of a cloned app: the right password (the "password" option the clone was made
 * with) finishes it with RESULT_OK; a wrong one is cleared with a message. Without a password
 * set there is nothing to check and it finishes at once.
 */
public class PasswordActivity extends Activity {

    private String mPassword;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPassword = new CloneSettings(this).getString("password", null);
        if (mPassword == null || mPassword.isEmpty()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mInput = new EditText(this);
        mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mInput.setHint("Password");
        layout.addView(mInput);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword(mInput.getText().toString());
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private void checkPassword(String password) {
        if (mPassword.equals(password)) {
            setResult(RESULT_OK);
            finish();
        } else {
            mInput.setText("");
            Toast.makeText(this, "Wrong password.", Toast.LENGTH_SHORT).show();
        }
    }
}
