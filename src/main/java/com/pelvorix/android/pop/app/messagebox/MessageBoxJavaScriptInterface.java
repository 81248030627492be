/*
 * A bridge object whose public methods are exposed to a web page's JavaScript so that the page can
 * query and drive the host app. The queries cover the app's token, a device id, the version, and
 * whether packages are installed or enabled. The page can also show or hide a progress dialog,
 * open a store page or another app's activity, start a social share, and open the unlock flow for
 * the "lock_realtimemonitor" item. The application context cxt serves lookups and launches.
 * mActivity serves only dialogs, the share view and unlock requests, so those calls need the
 * activity to still be set.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.daldato.DXStatService.stat.TokenManager;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.pop.app.unlock.UnlockController;
import com.file.android.filemanaget.R;

import app.analysis.DeviceInfoHelper;
import app.analysis.LockItem;
import app.analysis.LockManager;

public class MessageBoxJavaScriptInterface {
    /**
     * Taken once from the application singleton when the object is built. Activities started from
     * it need FLAG_ACTIVITY_NEW_TASK because it is not an activity context.
     */
    Context cxt = FexApplication.getInstance().getApplicationContext();
    public static final String PLAY_PACKAGE_NAME = "com.android.vending";
    private Activity mActivity;
    /**
     * Read and written only inside runOnUiThread runnables, so shows and dismisses are handled one
     * at a time on the main thread.
     */
    private ProgressDialog mProgressDialog = null;
    private ShareHelper mImageShareHelper;
    public MessageBoxJavaScriptInterface(Activity activity) {
        mActivity = activity;
        mImageShareHelper = new ShareHelper();
    }

    /**
     * Drops the activity reference. Any later bridge call that reaches mActivity, such as a
     * dialog, share or unlock call, then has no activity to use.
     */
    public void destroyActivity() {
        mActivity = null;
    }

    @JavascriptInterface
    public void progressDialogShow(final boolean isCancelable) {
        // Bridge calls come on the web view's own thread; the dialog lives on the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog left from an earlier show is reused, so a second show only updates its
                // message and cancelable flag.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mActivity);
                }
                mProgressDialog.setMessage(cxt
                        .getString(R.string.msg_box_title));
                mProgressDialog.setCancelable(isCancelable);
                mProgressDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void progressDialogDissmiss() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    // Cleared after dismissing, so the next show builds a new dialog on whatever
                    // activity is current then.
                    mProgressDialog = null;
                }
            }
        });
    }

    @JavascriptInterface
    public String getToken() {
        return TokenManager.getToken(cxt);
    }

    @JavascriptInterface
    public String getMEI() {
        return DeviceInfoHelper.getDeviceId(cxt);
    }

    @JavascriptInterface
    public boolean checkAPPInstalled(String packageName) {
        // Null or empty names return false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return MessageBoxUtils.isAppInstalled(cxt, packageName);
    }

    @JavascriptInterface
    public int getVersionCode() {
        try {
            // Returns 0 when the app cannot find its own package info; getVersionName returns null
            // in the same case.
            return cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @JavascriptInterface
    public String getVersionName() {
        try {
            return cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @JavascriptInterface
    public String getUrlSuffix() {
        return com.daldato.DXStatService.stat.a.a(cxt);
    }

    @JavascriptInterface
    public void goToGooglePlay(String packageName) {
        // The package name is appended to the query unencoded, so a name containing '&' or '#'
        // changes the URL.
        Intent playIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://market.android.com/details?id=" + packageName));
        // The store app handles the intent only when it is installed. Otherwise any app that can
        // view the URL, such as a browser, resolves it.
        if (checkAPPInstalled(PLAY_PACKAGE_NAME)) {
            // 包名为packageName的google play已安装
            playIntent.setPackage(PLAY_PACKAGE_NAME);
        }
        playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(playIntent);
    }

    @JavascriptInterface
    public void goToFunction(String packageName) {

    }

    /**
     * 跳转到app中的某个页面
     *
     * @param packageName
     * @param className
     */
    @JavascriptInterface
    public void goToFunction(String packageName, String className) {
        // Stops quietly when the target package is missing. The class name is not checked, so a
        // wrong class still reaches startActivity.
        if (!checkAPPInstalled(packageName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

    @JavascriptInterface
    public void gotoToolBox(String packageName, String className) {
        if (!checkAPPInstalled(packageName)) {
            return;
        }

    }

    @JavascriptInterface
    public void goToFunction(String packageName, String className, String event) {
        if (!checkAPPInstalled(packageName)) {
            return;
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // The page's event string is passed to the target activity under the EXTRA_KEY_EVENT key.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

    @JavascriptInterface
    public boolean checkAppsStoped(String packageName) {
        PackageManager pm = cxt.getPackageManager();
        // Starts true, so a package that cannot be found reports true. Otherwise the result is the
        // package's enabled flag.
        boolean isStopped = true;
        try {
            ApplicationInfo mApplicationInfo = pm.getApplicationInfo(packageName, 0);

            isStopped = mApplicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isStopped;
    }

    @JavascriptInterface
    public boolean checkShareAppsInstalled() {
        // && binds tighter than ||, so this is true when any of the five packages is both
        // installed and enabled. Short-circuiting stops at the first pair that passes.
        return checkAPPInstalled("com.instagram.android") && checkAppsStoped("com.instagram.android")
                || checkAPPInstalled("com.facebook.katana") && checkAppsStoped("com.facebook.katana")
                || checkAPPInstalled("com.google.android.apps.plus") && checkAppsStoped("com.google.android.apps.plus")
                || checkAPPInstalled("com.twitter.android") && checkAppsStoped("com.twitter.android")
                || checkAPPInstalled("com.tencent.mm") && checkAppsStoped("com.tencent.mm");
    }

    @JavascriptInterface
    public void socialShare(String imgUrl, boolean isDeepTraceTab) {
        if (checkShareAppsInstalled()) {
            // The share is anchored on the web view found in the current activity.
            View rootView = mActivity.findViewById(R.id.webview);
            mImageShareHelper.share(mActivity, imgUrl, isDeepTraceTab, rootView);
        }
    }

    @JavascriptInterface
    public void showUnlockRealTimeDialog() {
        // Each of the three early returns logs why no unlock dialog is shown. A request is
        // dispatched only when the item exists, is enabled and is locked, which matches state 2 in
        // getRealTimeMonitorState.
        LockItem item = LockManager.getInstance().findByName("lock_realtimemonitor");
        if (item == null) {
            AppLog.logVerbose("lock info is null");
            return;
        }
        if (!item.getEnabled()) {
            AppLog.logVerbose("lock info activated = false");
            return;
        }
        if (!item.isLocked()) {
            AppLog.logVerbose("realtimemonitor is unloked!");
            return;
        }

        //default is locked
        UnlockController.UnlockRequest request = new UnlockController.UnlockRequest<>();
        // The request carries the activity, request type 4, the lock id, a trace route and the
        // source tag "messagebox".
        request.setContext(this.mActivity)
                .setRequestType(4)
                .setLockId("lock_realtimemonitor")
                .setRoute(TraceRoute.create("messagebox", "lock_realtimemonitor"))
                .setFrom("messagebox");
        UnlockController.getInstance().dispatch(request);
    }

    @JavascriptInterface
    public int getRealTimeMonitorState() {
        LockItem item = LockManager.getInstance().findByName("lock_realtimemonitor");
        int state ;
        // Uses the same checks in the same order as showUnlockRealTimeDialog, so a missing item
        // gives 0 even though it is neither enabled nor locked.
        if (item == null) {
            //is no locked
            state = 0;
        } else if (!item.getEnabled()) {
            //is not activated
            state = 1;
        } else if (item.isLocked()) {
            //is locked
            state = 2;
        } else {
            //is unlocked
            state = 3;
        }

        AppLog.logVerbose("getRealTimeMonitorState state = " + state);
        return state;
    }

}
