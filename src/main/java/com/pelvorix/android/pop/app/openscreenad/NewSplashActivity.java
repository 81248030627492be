/*
 * Runs the launch screen. Once storage permission is granted, or is already held on resume, it
 * checks privacy consent. It then either shows an open-screen ad with a countdown or, on a first
 * launch that does not skip the guide, opens the guide page after one second. A Handler drives
 * both paths: message 1 is a countdown tick that ends in the file explorer, and message 2 opens
 * the home route. The countdown stops in onPause and restarts in onResume once an ad result has
 * arrived. Permission dialogs and results are reported as events.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.GuidePageActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.AppStateUtil;
import com.pelvorix.android.util.StringUtils;
import com.file.android.filemanaget.R;
import com.zenberix.runtime.PermissionChecker;
import com.zenberix.runtime.RuntimePermissionActivity;

import app.analysis.ImageLoading;
import app.analysis.PrivacyConsentDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSplashActivity extends RuntimePermissionActivity {
    private Handler handler;
    private TextView skipButton;
    private TextView adFlagText;
    /**
     * Ticks left before leaving. With ticks 1000 ms apart starting at once, the skip button
     * appears on the third tick and the sixth tick, about five seconds in, opens the file
     * explorer.
     */
    private int countdown = 5;
    private ImageView adImage;
    private OpenScreenAdManager adManager;
    /**
     * Value of the "key_from" extra; "key_permission" marks a launch that only hands back a result
     * after the permission step.
     */
    private String fromKey = null;

    /**
     * Set once the ad manager reports either an ad or no ad; onResume uses it to restart the
     * countdown that onPause removed.
     */
    private boolean adReady = false;
    // The permission request flow is done in onResume
    // So need to make sure it's not done more than once
    private boolean flowStarted = false;

    // Whether the required permissions were missing when the activity was created
    private boolean permissionMissing = false;

    public NewSplashActivity() {
        // While countdown is above zero, message 1 queues the next tick 1000 ms later and
        // decrements, showing the skip button when countdown is 3. At zero it opens the file
        // explorer. Message 2 opens the home route.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (countdown > 0) {
                            if (countdown == 3)
                                skipButton.setVisibility(View.VISIBLE);
                            scheduleMessage(1, 1000);
                            countdown--;
                        } else {
                            openMain();
                        }
                        break;
                    case 2:
                        openHome();
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared here so the consent check runs only once in this instance, from either
        // onPermissionGranted or onResume.
        flowStarted = false;
        setContentView(R.layout.activity_splash_view);
        super.onCreate(savedInstanceState);

        fromKey = getIntent().getStringExtra("key_from");

        // Captured before any request, so onPermissionGranted can tell a newly granted permission
        // from one already held.
        permissionMissing = !PermissionChecker.hasStoragePermissions(this);
    }

    @Override
    protected void onPermissionGranted() {
        // Marked before anything else so the onResume check does not start a second consent flow
        // for the same grant.
        flowStarted = true;
        super.onPermissionGranted();
        FexApplication.getInstance().initAfterPermission();

        // The splash-shown event is reported only when the permission was missing at creation.
        if (permissionMissing) {
            reportSplashShown();
        }

        checkConsent();
    }


    private void checkConsent() {
        // A launch made only for the permission step hands RESULT_OK back to its caller and closes
        // without consent or ads.
        if ("key_permission".equals(fromKey)) {
            setResult(RESULT_OK);
            finish();
        } else {
            if (PrivacyConsentDialog.hasConsented(this)) {
                startAds();
            } else
                PrivacyConsentDialog.with(this)
                        .setRequired(true)
                        .setContentUrl("file:///android_asset/es_privacy_content.html")
                        .setLayout(R.layout.gdpr_activity_consent)
                        .show(new PrivacyConsentDialog.ConsentListener() {
                            @Override
                            public void onConsentResult(boolean showPolicy) {
                                // A positive consent result continues to the ads; a negative one
                                // closes the splash.
                                if (showPolicy) {
                                    startAds();
                                } else {
                                    finish();
                                }
                            }
                        });
        }
    }

    private void reportSplashShown() {
        // firstRequest decides which of the two event key and value pairs is logged.
        if (firstRequest) {
            EventReporter.getInstance().logEventValue("pfsrk", "pfsrs");
        } else {
            EventReporter.getInstance().logEventValue("pdrk", "pdnrs");
        }
    }

    private void bindViews() {
        adImage = (ImageView) findViewById(R.id.ad_show_img);
        skipButton = (TextView) findViewById(R.id.splash_skip_btn);
        adFlagText = (TextView) findViewById(R.id.ad_flag_tv);
        // The ad label stays hidden until showItem has an ad to display.
        adFlagText.setVisibility(View.GONE);
    }

    private void startAds() {
        bindViews();
        showAdOrSkip();
    }

    private void showAdOrSkip() {
        // Ads run unless this is a first launch (launch count at most 0) that does not skip the
        // guide; that case goes to openHome after 1000 ms.
        if (!isFirstLaunch() || StringUtils.shouldSkipGuide()) {
            skipButton.setText(getString(R.string.open_screen_ad_skip));
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.getInstance().logEventDefault("noadSkip");
                    openMain();
                }
            });
            adManager = new OpenScreenAdManager() {
                @Override
                public void onNoAd() {
                    // With no ad, countdown is forced to zero, so the single tick queued 400 ms
                    // later opens the file explorer directly; the skip button is hidden.
                    adReady = true;

                    countdown = 0;
                    skipButton.setVisibility(View.GONE);
                    scheduleMessage(1, 400);
                }

                @Override
                public void showItem(final OpenScreenAdConfig.AdItem item) {
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adManager.openAdUrl(NewSplashActivity.this, item.actionUrl, item.channel, item.channel);
                        }
                    });
                    adFlagText.setVisibility(View.VISIBLE);
                    ImageLoading.displayImageWithDefault(adImage, item.sourceUrl, android.R.color.transparent);

                    // The first tick runs at once, so the full countdown plays while the ad image
                    // is shown.
                    adReady = true;
                    scheduleMessage(1, 0);
                }
            };
            adManager.showAd();
        } else
            scheduleMessage(2, 1000);
    }

    private void scheduleMessage(int what, long delay) {
        // handler is null after onDestroy, so callbacks that arrive later post nothing.
        if (handler != null)
            handler.sendEmptyMessageDelayed(what, delay);
    }

    /**
     * With a "key_extra_bundle" extra, this goes straight to the file explorer with those extras,
     * clearing activities above it. Otherwise it opens the guide page with "splash" set to
     * "show_app".
     */
    private void openHome() {
        Intent intent = null;
        Bundle extras = getIntent().getBundleExtra("key_extra_bundle");
        if (extras != null) {
            intent = new Intent(NewSplashActivity.this, FileExplorerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(extras);
        } else {
            intent = new Intent(NewSplashActivity.this, GuidePageActivity.class);
            intent.putExtra("splash", "show_app");
        }
        startActivity(intent);
        finish();
    }

    /**
     * Same as openHome, except that without the extra bundle it opens the file explorer rather
     * than the guide page.
     */
    private void openMain() {
        Intent intent = null;
        Bundle extras = getIntent().getBundleExtra("key_extra_bundle");
        if (extras != null) {
            intent = new Intent(NewSplashActivity.this, FileExplorerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(extras);
        } else {
            intent = new Intent(NewSplashActivity.this, FileExplorerActivity.class);
            intent.putExtra("splash", "show_app");
        }
        startActivity(intent);
        finish();
    }

    /**
     * Permission is requested when app state forces it, and otherwise only while the retain flag
     * is set.
     */
    @Override
    public boolean needRequestPermission() {
        if (AppStateUtil.shouldForcePermission())
            return true;

        return FeatureSettings.getInstance().isPermissionRetain();
    }

    @Override
    public void onPermissionResult(boolean isSetting){
        super.onPermissionResult(isSetting);
        // Going to the system settings clears the retain flag, so later launches request
        // permission only when app state forces it.
        if (isSetting) {
            FeatureSettings.getInstance().setPermissionRetain(false);
            EventReporter.getInstance().logEventValue("pfsrk", "pssrs");
        } else {
            EventReporter.getInstance().logEventValue("pdrk", "pdns");
        }
    }

    @Override
    public void onPermissionDialogResult(final boolean isPermissionFlow, boolean isGotoSetting) {
        super.onPermissionDialogResult(isPermissionFlow, isGotoSetting);

        JSONObject json = new JSONObject();
        try {
            // The event key and value depend on whether the dialog came from the permission flow;
            // a JSON error drops the event silently.
            json.put("eventValue", isPermissionFlow ? "pfsgc" : "pdngc");
            json.put("isAppSetting", isGotoSetting ? 1 : 0);
            EventReporter.getInstance().logEventDirect(isPermissionFlow ? "pfsrk" : "pdrk", json);
        } catch (JSONException e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Only countdown ticks are removed; onResume queues a new tick when adReady is set.
            handler.removeMessages(1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending ad countdown resumes with an immediate tick, except on permission-only
        // launches.
        if (adReady && !"key_permission".equals(fromKey)) {
            scheduleMessage(1, 0);
        }

        // Starts the consent check here when storage permission is held but no flow has started in
        // this instance; flowStarted blocks a repeat on later resumes.
        if (!flowStarted && PermissionChecker.hasStoragePermissions(this)) {
            flowStarted = true;
            checkConsent();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeMessages(1);
            // Nulled so that scheduleMessage posts nothing after destruction.
            handler = null;
        }
        // The ad manager exists only if the ad path ran, hence the null check.
        if (adManager != null)
            adManager.refreshAd();

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Zero animations replace the close transition; an exception here is printed and
            // ignored.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onRetainDialogResult(boolean enableRetain, boolean isGotoSetting) {
        // Enabling retain sets the flag before super runs, so needRequestPermission keeps
        // returning true on later launches.
        if (enableRetain)
            FeatureSettings.getInstance().setPermissionRetain(true);

        super.onRetainDialogResult(enableRetain, isGotoSetting);
    }

    public static boolean isFirstLaunch() {
        // A launch count of zero or below counts as the first launch.
        return FeatureSettings.getInstance().getLaunchCount() <= 0;
    }
}
