/*
 * Edits the saved hotspot name and password: two fields prefilled from AppPreferences and a button
 * that stores both through setApConfig and closes the screen. Input that fails the check leaves
 * the screen open, with nothing saved and no message.
 */
package com.pelvorix.android.pop.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.AppPreferences;
import com.file.android.filemanaget.R;

import app.analysis.BaseActivity;

/**
 * The ES network's settings: the name and password of the hotspot that the ES network screen
 * creates (used there instead of a random one once saved).
 */
public class ESNetSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.input_setting);
        // Built in code with no layout file; the views stack top to bottom in the order they are
        // added below: name, password, button.
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        final EditText ssid = new EditText(this);
        ssid.setHint(R.string.wifi_ap_ssid);
        ssid.setText(AppPreferences.getInstance().getApSsid());
        final EditText password = new EditText(this);
        password.setHint(R.string.wifi_ap_password);
        password.setText(AppPreferences.getInstance().getApPassword());
        Button save = new Button(this);
        save.setText(R.string.confirm_ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WPA needs a password of 8 characters at least
                if (ssid.length() > 0 && password.length() >= 8) {
                    AppPreferences.getInstance().setApConfig(ssid.getText().toString(), password.getText().toString());
                    finish();
                }
            }
        });
        body.addView(ssid);
        body.addView(password);
        body.addView(save);
        setContentView(body);
    }
}
