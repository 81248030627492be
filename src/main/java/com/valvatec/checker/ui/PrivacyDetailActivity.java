/*
 * Shows privacy text in a WebView, loading the URL given in the pri_url extra.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import app.analysis.R;

public class PrivacyDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr_activity_privacy_details);
        String privacyUrl = getIntent().getStringExtra("pri_url");
        // A null or empty extra, as when ConsentActivity had a null URL, falls back to the bundled
        // asset page.
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = "file:///android_asset/default_privacy_content.html";
        }
        WebView webView = (WebView) findViewById(R.id.wv_content);
        webView.loadUrl(privacyUrl);
    }

    public void onClickBack(View view) {
        finish();
    }

}
