/*
 * Signs a user in to Google Drive and turns the result into a saved net-disk account, with a
 * loading dialog shown while it works. signIn either opens the in-app OAuth setup screen, when
 * Play Services is unavailable or web login is forced, or launches Google sign-in with a request
 * code chosen from the source. The host activity must forward results to onActivityResult. For a
 * Google result, the server auth code is exchanged on a background thread for a path stored in
 * AppSettings, and the static listener is then notified. The singleton shares signInClient,
 * progressDialog, source and the static listener across these calls.
 */
package app.analysis;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GoogleDriveAuth — 带进度提示的 Google Drive 登录/登出
 */
public class GoogleDriveAuth {

    /** 登录状态回调 */
    public interface StateChangeListener {
        /**
         * success is false and token null when the code exchange fails; from the setup screen,
         * token is the returned path, and the call is skipped when that path is empty.
         */
        void onStateChange(boolean success, String token);
    }

    /**
     * Must end with the Google client suffix, otherwise buildSignInOptions returns early and
     * signInOptions stays null.
     */
    private static final String WEB_CLIENT_ID =
            "000000000000-placeholder.apps.googleusercontent.com";

    /**
     * Created per sign-in from the activity and cleared on failure or sign-out, so the next signIn
     * builds a fresh client.
     */
    private com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient;
    private GoogleSignInOptions signInOptions;
    private static GoogleDriveAuth instance;
    /**
     * Kept so reportShow can log where the sign-in came from.
     */
    private int source;
    /**
     * Null while hidden; hideProgress dismisses and drops it, so the next showProgress builds a
     * dialog for the current activity.
     */
    private com.pelvorix.android.ui.dialog.LoadingDialog progressDialog;

    private GoogleDriveAuth() {}

    /**
     * Synchronized so concurrent first calls create one instance and build the sign-in options
     * once.
     */
    public static synchronized GoogleDriveAuth getInstance() {
        if (instance == null) {
            instance = new GoogleDriveAuth();
            instance.buildSignInOptions();
        }
        return instance;
    }

    private void buildSignInOptions() {
        if (!isValidClientId(WEB_CLIENT_ID)) return;
        // Asks for four Drive scopes, email and profile, plus a server auth code for
        // WEB_CLIENT_ID; passing true asks for a code that also yields a refresh token.
        signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.metadata"))
                .requestServerAuthCode(WEB_CLIENT_ID, true)
                .requestEmail()
                .requestProfile()
                .build();
    }

    private boolean isValidClientId(String clientId) {
        // trim lets surrounding whitespace pass, as long as the text ends with the suffix.
        return clientId.trim().endsWith(".apps.googleusercontent.com");
    }

    // ==================== Sign In ====================

    public void signIn(Activity activity, int source) {
        // This fallback records no source and does not check the network; the setup screen handles
        // the login.
        if (!isPlayServicesAvailable(activity) || AppSettings.getInstance().useWebOAuthLogin()) {
            openNetDiskSetup(activity);
            return;
        }
        this.source = source;
        // When offline, the failure is logged and a notice is shown before any dialog opens.
        if (AddressUtils.isNetworkAvailable()) {
            startSignIn(activity, source);
        } else {
            trackStatus("fail");
            com.pelvorix.android.ui.view.Toaster.showResource(activity,
                    R.string.lan_network_notify, Toast.LENGTH_LONG);
        }
    }

    private void startSignIn(Activity activity, int source) {
        showProgress(activity);
        signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, signInOptions);
        Intent intent = signInClient.getSignInIntent();
        // The request code encodes the source: 1 gives 4146, 2 gives 4145, 3 gives 4149. Any other
        // value starts no activity.
        if (source == 2) {
            activity.startActivityForResult(intent, 4145);
        } else if (source == 1) {
            activity.startActivityForResult(intent, 4146);
        } else if (source == 3) {
            activity.startActivityForResult(intent, 4149);
        }
        reportShow();
    }

    private void openNetDiskSetup(Activity activity) {
        Intent intent = new Intent(activity, CreateOAuthNetDisk.class);
        intent.putExtra("nettype", "gdrive");
        intent.putExtra("rest_upload", true);
        // The distinct code 4147 lets onActivityResult handle this result apart from the Google
        // codes.
        activity.startActivityForResult(intent, 4147);
    }

    // ==================== Callback ====================

    private static StateChangeListener stateListener;

    /**
     * Static and single, so a later call replaces the earlier listener for every user of the
     * singleton.
     */
    public static void setStateListener(StateChangeListener listener) {
        stateListener = listener;
    }

    /**
     * Request codes not listed here are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4145:
            case 4146:
            case 4149:
                // All three Google codes are handled the same way; the source only chose which
                // code was used.
                handleSignInResult(activity,
                        com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data));
                break;
            case 4147:
                hideProgress();
                String rcloneName = null;
                if (data != null) {
                    rcloneName = data.getStringExtra("path");
                }
                // The listener is told only when a non-empty path came back, but refreshIfCurrent
                // still runs; with a null name, equalsIgnoreCase returns false, so nothing
                // resumes.
                if (stateListener != null && !TextUtils.isEmpty(rcloneName)) {
                    stateListener.onStateChange(resultCode == Activity.RESULT_OK, rcloneName);
                }
                refreshIfCurrent(activity, rcloneName);
                break;
        }
    }

    private void handleSignInResult(Activity activity,
            com.google.android.gms.tasks.Task<GoogleSignInAccount> completedTask) {
        String clientId = null;
        try {
            // getResult throws ApiException on failure or cancel. On success, fetchAccessToken
            // hides the progress dialog later, in onPostExecute.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            clientId = account.getServerAuthCode();
            fetchAccessToken(activity, clientId);
        } catch (ApiException e) {
            if (signInClient != null) {
                // Dropping the client makes the next signIn create a new one.
                signInClient = null;
            }
            hideProgress();
            trackStatus("fail");
            com.pelvorix.android.ui.view.Toaster.showResource(activity,
                    R.string.netdisk_auth_failed, Toast.LENGTH_LONG);
        }
    }

    // ==================== Progress Dialog ====================

    private void showProgress(Activity activity) {
        if (progressDialog == null) {
            progressDialog = com.pelvorix.android.ui.dialog.LoadingDialog.newInstance(activity);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void refreshIfCurrent(Activity activity, String rcloneName) {
        // Resumes interrupted backups only when the backup target's parent path equals the new
        // path, ignoring case. For example, a target under "X/" with rcloneName "x" resumes.
        com.pelvorix.fs.FileSystemEntry entry = AppSettings.getInstance().getAutoBackupTarget(activity);
        if (entry != null) {
            String basePath = entry.getParentPath();
            if (basePath != null && basePath.equalsIgnoreCase(rcloneName)) {
                AutoBackupManager.getInstance().resumeInterrupted();
            }
        }
    }

    // ==================== Token ====================

    private boolean fetchAccessToken(Activity activity, String clientId) {
        // Runs on the thread pool so the network exchange stays off the main thread; onPostExecute
        // runs back on the UI thread.
        new AsyncTask<Void, Void, Pair<Boolean, String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Pair<Boolean, String> doInBackground(Void... params) {
                if (clientId != null) {
                    // A null result, or a null auth code, falls through to (false, null).
                    String originalUrl = NetDiskAuthHelper.exchangeAuthCode("googledrive", clientId);
                    if (originalUrl != null) {
                        String baseUrl = PathUtils.buildNetDiskPath("googledrive", originalUrl, "fake", "/");
                        // The path is saved both as the account and in the path list before
                        // success is returned.
                        AppSettings.getInstance().setNetDiskAccount(baseUrl, originalUrl);
                        AppSettings.getInstance().addNetDiskPath(baseUrl, originalUrl);
                        return new Pair<>(true, baseUrl);
                    }
                }
                return new Pair<>(false, null);
            }

            @Override
            protected void onPostExecute(Pair<Boolean, String> arg) {
                hideProgress();
                // Logs "suc" or "fail" under the googledrive event.
                trackStatus(arg.first ? "suc" : "fail");
                if (stateListener != null) {
                    stateListener.onStateChange(arg.first, arg.second);
                }
                if (!arg.first) {
                    if (signInClient != null) {
                        signInClient = null;
                    }
                    com.pelvorix.android.ui.view.Toaster.showResource(activity,
                            R.string.netdisk_auth_failed, Toast.LENGTH_LONG);
                } else {
                    refreshIfCurrent(activity, arg.second);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return false;
    }

    // ==================== Sign Out ====================

    public void signOut() {
        // Signs out only the client kept from the last sign-in; does nothing if none is held.
        if (signInClient != null) {
            signInClient.signOut();
            signInClient = null;
        }
    }

    // ==================== Helpers ====================

    public static boolean isPlayServicesAvailable(Activity activity) {
        // Any status other than SUCCESS, such as one needing an update, sends signIn to the setup
        // screen.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity)
                == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    public void trackStatus(String key) {
        EventReporter.getInstance().logEventValue("googledrive", key);
    }

    public void reportShow() {
        // A JSONException is swallowed, so the event is simply not logged.
        JSONObject obj = new JSONObject();
        try {
            obj.put("from", source);
            obj.put("action", "show");
            EventReporter.getInstance().logEventDirect("gsik", obj);
        } catch (JSONException e) {
        }
    }
}
