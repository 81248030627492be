/*
 * Decides whether a consent screen is needed and reports the answer through a callback kept in
 * static fields. start stores the layout, privacy URL and callback, then either reports true at
 * once or launches this activity, whose onCreate reads those same static fields. Agreeing stores
 * consent and reports true, pressing back reports false, and the callback is cleared after its
 * first result.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.analysis.ConsentStore;
import app.analysis.EventTracker;
import app.analysis.PrivacyConsentDialog;
import app.analysis.R;
import app.analysis.RegionChecker;

public class ConsentActivity extends Activity {

    /**
     * Static so that start can hand the layout to the instance the system creates from the Intent;
     * each start call overwrites it.
     */
    private static int layoutRes = R.layout.gdpr_activity_consent;
    private static String privacyUrl = null;
    private static PrivacyConsentDialog.Callback callback;

    public static void start(Context mContext, boolean cancelable, int res,
                             String priUrl,
                             PrivacyConsentDialog.Callback result) {
        // Set before any early return so that the immediate notifyResult calls below can reach
        // this callback.
        callback = result;
        layoutRes = res;
        privacyUrl = priUrl;
        // The region check only runs when cancelable is true. Example: cancelable false and no
        // stored consent means the screen opens whatever the region.
        if (cancelable) {
            boolean inRegion = RegionChecker.isInRegion(mContext);
            if (!inRegion) {
                //不再gdpr区域 直接回调
                notifyResult(true);
                return;
            }
        }
        // Stored consent short-circuits the screen, so a user who agreed once gets true without
        // any UI.
        boolean agree = ConsentStore.isConsented(mContext);
        if (agree) {
            notifyResult(true);
        } else {
            mContext.startActivity(new Intent(mContext, ConsentActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        // Icon and app name are filled in only for the default layout; a custom layout gets
        // neither.
        if (layoutRes == R.layout.gdpr_activity_consent) {
            ApplicationInfo applicationInfo = this.getApplicationInfo();
            int icon = applicationInfo.icon;//获取应用程序图标
            ((ImageView) findViewById(R.id.iv_app_icon)).setImageDrawable(getResources().getDrawable(icon));
            int labelRes = applicationInfo.labelRes;
            ((TextView) findViewById(R.id.tv_app_name)).setText(getString(labelRes));
        }
        EventTracker.trackScreen(this, "main");
    }

    public void onClickAgree(View view) {
        // Consent is saved before the result is sent, so a later start finds it and skips the
        // screen.
        ConsentStore.setConsented(ConsentActivity.this, true);
        finish();
        notifyResult(true);
        EventTracker.trackClick(this, "main", "main_btn");
    }

    public void onClickTermsService(View view) {
        Intent intent = new Intent(this, PrivacyDetailActivity.class);
        intent.putExtra("pri_url", privacyUrl);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back is the only path that reports false.
        notifyResult(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy without agree or back delivers no result at all; the callback is kept while
        // the screen is only recreated for a configuration change.
        if (callback != null && !isChangingConfigurations()) {
            callback = null;
        }
    }


    /**
     * Sends at most one result per start: the callback is nulled after use, so a second call does
     * nothing.
     */
    private static void notifyResult(boolean rs) {
        if (callback != null) {
            callback.onResult(rs);
            callback = null;
        }
    }


}
