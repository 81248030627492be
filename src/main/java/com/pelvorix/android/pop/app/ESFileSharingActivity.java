/*
 * Receives a share intent and sends the shared file either over the LAN, by handing the intent to
 * LocalFileSharingActivity, or through PCS. Without permission the activity just ends, and without
 * PCS the LAN route is taken directly. Otherwise a chooser offers both routes. The PCS route
 * accepts only a single ACTION_SEND stream, turns it into a file path, refuses files inside the
 * app's private data folder, and then shares the path, logging in first when needed.
 * finishOnDismiss links the chooser to the share dialog: it lets the share dialog, not the
 * chooser, decide when the activity ends.
 */
package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.pop.utils.MessageUtils;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.pcs.PcsLoginDialog;
import com.pelvorix.android.ui.pcs.PcsManager;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import java.io.File;
import java.io.IOException;

public class ESFileSharingActivity extends BaseActivity {

    private Dialog shareDialog;
    /**
     * When true, dismissing the chooser finishes the activity; shareFile clears it once a PCS
     * share dialog has taken over finishing.
     */
    private boolean finishOnDismiss = true;

    private EventReporter statistics = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the chooser exists, which is why onDestroy repeats this check.
        if (!hasPermission()) {
            finish();
            return;
        }

        if (!FeatureCheck.isPcsEnabled()) {
            startLocalSharing();
            finish();
            return;
        }

        statistics = EventReporter.getInstance();
        statistics.finishEventWithValue("act3", "es_file_sharing");
        String[] items = new String[]{getString(R.string.send_by_lan), getString(R.string.es_share_name)};

        shareDialog = new BaseDialog.Builder(this).setTitle(R.string.action_share)
                .setItems(items, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            dialog.dismiss();
                            startLocalSharing();
                        } else {
                            // Several streams are refused with a message, and the chooser stays
                            // open.
                            if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
                                MessageUtils.showMessage(ESFileSharingActivity.this,
                                        getString(R.string.pcs_share_multiple_refused));
                            } else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                                // A null stream gives a toast with a duration argument of 1 and
                                // ends the activity.
                                Uri uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                                if (uri == null) {
                                    Toaster.showResource(
                                            ESFileSharingActivity.this,
                                            R.string.operation_not_supported_message, 1);
                                    finish();
                                    return;
                                }
                                String path = uri.getPath();
                                // Content URIs are resolved to a file path through the media provider
                                if (uri.getScheme() != null && uri.getScheme().startsWith("content")) {
                                    String host = uri.getHost();
                                    // Only the two listed provider hosts are queried for a file
                                    // path; content URIs from any other host are refused.
                                    if (host.equals("media")
                                            || "com.pelvorix.fileu".equals(host)) {
                                        String[] projection = {MediaStore.Images.ImageColumns.DATA};
                                        Cursor cursor = getContentResolver().query(uri, projection,
                                                null, null, null);

                                        // Reads the DATA column from the first row only. A null or
                                        // empty cursor is refused, and getColumnIndexOrThrow
                                        // throws if the provider lacks that column.
                                        if (cursor != null && cursor.getCount() > 0) {
                                            cursor.moveToNext();
                                            path = cursor
                                                    .getString(cursor
                                                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                                            cursor.close();
                                        } else {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                            Toaster.showResource(
                                                    ESFileSharingActivity.this,
                                                    R.string.operation_not_supported_message, 1);
                                            finish();
                                            return;
                                        }
                                    } else {
                                        Toaster.showResource(
                                                ESFileSharingActivity.this,
                                                R.string.operation_not_supported_message, 1);
                                        finish();
                                        return;
                                    }
                                }
                                // Checked after any content URI has become a path, so both URI
                                // kinds pass through the same test.
                                if (isInPrivateDataDir(ESFileSharingActivity.this, path)) {
                                    Toaster.showResource(
                                            ESFileSharingActivity.this,
                                            R.string.operation_not_supported_message, 1);
                                    finish();
                                    return;
                                }
                                shareFile(ESFileSharingActivity.this, path);
                            }
                        }
                    }
                }).setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (finishOnDismiss) {
                            finish();
                        }
                    }
                }).show();
        // Runs right after show(), so every chooser starts out finishing the activity when it is
        // dismissed.
        finishOnDismiss = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so "dataDir/files/../x" is caught. The
     * separator suffix keeps a sibling folder such as "dataDir2" from matching. A null path
     * returns false, and an I/O error returns true, so the file is refused.
     */
    static boolean isInPrivateDataDir(Context context, String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Reuses the incoming intent with a new target class, so its action, data and extras reach
     * LocalFileSharingActivity unchanged.
     */
    private void startLocalSharing() {
        Intent intent = getIntent();
        intent.setClass(this, LocalFileSharingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shares at once when logged in; otherwise it asks for a login first and shares only after
     * success with a non-null token, finishing the activity on any other login result.
     */
    public void shareFile(final Activity activity, final String path) {
        if (PcsManager.getInstance().isLoggedIn()) {
            CopyUtils.sharePath(activity, path, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // Cleared so a later dismissal of the chooser does not end the activity while the
            // share dialog is still in use; that dialog's own dismiss listener finishes it
            // instead.
            finishOnDismiss = false;
        } else {
            CopyUtils.requestLogin(activity, new PcsLoginDialog.ResultCallback() {

                @Override
                public void onResult(boolean success, String name, String token) {
                    if (success && token != null) {
                        CopyUtils.sharePath(activity, path, new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        finishOnDismiss = false;
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the login dialog PcsManager holds, so a login flow
        // started from CopyUtils.requestLogin can complete.
        PcsLoginDialog loginDialog = PcsManager.getInstance().getLoginDialog();
        if (loginDialog != null) {
            loginDialog.handleActivityResult(requestCode, data, resultCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped without permission, because onCreate returned before any chooser was built;
        // otherwise a chooser still showing is dismissed together with the activity.
        if (!hasPermission()) {
            return;
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

}
