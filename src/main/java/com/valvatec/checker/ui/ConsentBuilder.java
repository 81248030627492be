/*
 * Collects options for the consent screen and passes them to ConsentActivity.start on show.
 * Defaults are: always check stored consent, use the bundled layout and load a bundled privacy
 * page.
 */
package com.valvatec.checker.ui;

import android.content.Context;

import app.analysis.PrivacyConsentDialog;
import app.analysis.R;

public class ConsentBuilder {

    private boolean cancelable = false;
    private int layoutRes = R.layout.gdpr_activity_consent;
    private String privacyUrl = "file:///android_asset/default_privacy_content.html";
    private Context context = null;

    public ConsentBuilder(Context context) {
        this.context = context;
    }

    /**
     * 是否只在gdpr区域弹窗 ，默认 false
     */
    public ConsentBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * 布局资源文件
     */
    public ConsentBuilder setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    /**
     * 隐私协议url
     */
    public ConsentBuilder setPrivacyUrl(String url) {
        privacyUrl = url;
        return this;
    }


    /**
     * Each show overwrites ConsentActivity's static state, so a callback from an earlier show that
     * has not yet fired is replaced and never called.
     */
    public void show(PrivacyConsentDialog.Callback callback) {
        ConsentActivity.start(context, cancelable, layoutRes, privacyUrl, callback);
    }
}
