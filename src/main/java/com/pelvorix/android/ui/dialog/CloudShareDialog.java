/*
 * Offers the apps that accept plain-text ACTION_SEND, minus this app's own entries, and sends the
 * chosen one a message carrying a share link for a file. A path that supports share links gets its
 * link built directly on a worker thread. A local path is first uploaded by a CopyTask into a
 * folder under the cloud root, and the link is made when the upload reaches status 4. The link
 * fields and sharePath are written by the worker thread and read by the item click. Status text
 * reaches the dialog through showMessage on the UI thread, which re-enables the items only once a
 * link exists. Dismissing during an upload at status 2 cancels it.
 */
package com.pelvorix.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.netfs.NetFsException;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;
import com.file.android.filemanaget.R;

import app.analysis.AppFile;
import app.analysis.CloudAuth;
import app.analysis.CopyTask;
import app.analysis.ProgressListener;
import app.analysis.Task;
import app.analysis.TaskStatusListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CloudShareDialog {

    protected AppFile shareTaskHolder = null;
    private Activity activity;
    private BaseDialog dialog;
    private String filePath;
    private String sharePath;
    /**
     * Filled in by createShareLink. For non-cloud paths shareLink and directLink are the same URL.
     * weiboLink is set only when shortening a cloud URL succeeds.
     */
    private String shareLink = null;
    private String directLink = null;
    private String weiboLink = null;
    /**
     * Appended under the cloud root plus "/files" to form the upload folder for local files.
     */
    private String shareFolder = "/ES云分享";
    CopyTask uploadTask;
    /**
     * Set when dismissal cancels the upload, so the failure status that follows shows no error.
     */
    private boolean uploadCancelled;

    public CloudShareDialog(Activity activity, String path, final DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        this.filePath = path;
        // This one intent object is reused: the chosen item later fills in its text and target
        // class.
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager manager = this.activity.getPackageManager();
        String esPackage = this.activity.getPackageName();
        final List<ResolveInfo> activities = manager.queryIntentActivities(intent, 0);
        // This app's own entries are gathered first and removed afterwards, keeping the list
        // unchanged while it is walked by index.
        ArrayList<ResolveInfo> esPackges= new ArrayList<ResolveInfo>();
        for(int i = 0 ; i < activities.size() ;i++){
            String pn = activities.get(i).activityInfo.applicationInfo.packageName;
            if(pn != null && pn.equals(esPackage)){
                esPackges.add(activities.get(i));
            }
        }
        for(ResolveInfo re : esPackges){
            activities.remove(re);
        }
        // Icons and labels run parallel to activities, so the clicked index picks the matching
        // ResolveInfo.
        Drawable[] icons = new Drawable[activities.size()];
        String[] labels = new String[activities.size()];
        for (int i = 0; i < activities.size(); i++) {
            icons[i] = activities.get(i).loadIcon(manager);
            // loadLabel returns a CharSequence, so it is converted to a String.
            labels[i] = String.valueOf(activities.get(i).loadLabel(manager));
        }
        dialog = new BaseDialog.Builder(activity)
                .setTitle(R.string.cloud_share_title)
                .setItems(icons, labels, 0, new DialogInterface.OnClickListener() {
                    @SuppressLint("StringFormatMatches")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo activityInfo = activities.get(which).activityInfo;
                        int messageId = R.string.cloud_share_message;
                        // Cloud paths use a different message template from other shared paths.
                        if (PathUtils.isPcsPath(sharePath)) {
                            messageId = R.string.pcs_share_message;
                        }
                        // Keeps the text before the first "-": "report-v2.pdf" becomes "report".
                        String filename = PathUtils.getDisplayName(sharePath);
                        if (null != filename) {
                            String[] temp = filename.split("-");
                            if (temp != null) {
                                filename = temp[0];
                            }
                        }
                        // One package, matched by name, gets weiboLink, falling back to
                        // directLink, plus a version string in its message. Every other app gets
                        // shareLink.
                        if (activityInfo.packageName.equalsIgnoreCase("com.sina.weibo")) {
                            // 新浪微博
                            String link = weiboLink;
                            if (link == null)
                                link = directLink;
                            String version = activity.getString(R.string.above_version,
                                    "3.0.5");
                            String message = activity.getString(messageId, filename,
                                    version, link);
                            // The cloud_share_message template is formatted with only the name and
                            // link, so it is reformatted without the version argument.
                            if (messageId == R.string.cloud_share_message) {
                                message = activity.getString(messageId, filename, link);
                            }
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            String message = activity.getString(messageId, filename, "", shareLink);
                            if (messageId == R.string.cloud_share_message) {
                                message = activity.getString(messageId, filename, shareLink);
                            }
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        }

                        intent.setClassName(
                                activityInfo.packageName, activityInfo.name);
                        // A failed launch is only printed, and the dialog is dismissed either way.
                        try {
                            CloudShareDialog.this.activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .setAutoDismiss(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Only an upload at status 2 is cancelled. The flag makes the listener
                        // skip the failure message.
                        if (uploadTask != null && uploadTask.getStatus() == 2) {
                            uploadCancelled = true;
                            uploadTask.cancel();
                        }
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dialog);
                        }
                    }
                }).setCancelable(false).create();
    }

    /**
     * Posted to the UI thread because callers include the worker thread and task listeners. enable
     * can turn the items on but never off.
     */
    private void showMessage(final String message, final boolean enable) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.setMessage(message);
                if (enable) {
                    dialog.setItemsEnable(true);
                }
            }
        });
    }

    private void createShareLink(String creatingPath) {
        final String path = creatingPath;
        // Link creation and URL shortening run off the UI thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    showMessage(activity.getString(R.string.cloud_share_make_url), false);
                    String url = CloudAuth.createShareUrl(path);
                    // A null URL is turned into a NetFsException so it takes the same error path
                    // as network failures.
                    if (url == null) {
                        throw new NetFsException("Network error", null);
                    }
                    // sharePath is set only once a URL exists, and the click handler reads it to
                    // choose the template and file name.
                    sharePath = path;
                    // Cloud URLs are encoded, with spaces replaced by "_" and "/" by "-", and
                    // appended to a fixed share page address. If shortening fails, shareLink keeps
                    // the long form.
                    if (PathUtils.isPcsPath(path)) {
                        String weibourl = PcsFileSystem.getShortUrl(url);
                        if (weibourl != null) {
                            weibourl = "http://share.example/share?s="
                                    + StringUtils.encode(weibourl, false).replace(' ', '_').replace('/', '-');
                            weiboLink = weibourl;
                        }
                        url = "http://share.example/share?s="
                                + StringUtils.encode(url, false).replace(' ', '_').replace('/', '-');
                        directLink = url;
                        final String upUrl = PcsFileSystem.getShortUrl(url);
                        if (upUrl == null) {
                            shareLink = url;
                        } else {
                            shareLink = upUrl;
                        }
                    } else {
                        directLink = url;
                        shareLink = url;
                    }
                    showMessage(activity.getString(R.string.action_share_via), true);

                    // When the original path has no public_share_link extra yet, the explorer's
                    // current page is refreshed unless it is already refreshing.
                    if (CloudAuth.supportsShareLink(filePath)) {
                        final FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                        String link = (String) FileSystemManager.getInstance().getFileObject(filePath).getExtra("public_share_link");
                        if (link == null || link.length() == 0) {
                            explorer.postToUi(new Runnable() {

                                @Override
                                public void run() {
                                    BaseFileGridViewWrapper flv = explorer.getCurrentPage();
                                    if (flv != null && !flv.isRefreshing()) {
                                        flv.refresh(true);
                                    }
                                }
                            });
                        }
                    }
                } catch (NetFsException e) {
                    e.printStackTrace();
                    showMessage(activity.getString(R.string.path_create_error), false);
                    com.pelvorix.android.pop.utils.ToastHelper.show(activity,
                            R.string.path_create_error);
                }
            }
        });
        t.start();
    }

    /**
     * A failure to show the dialog is printed, and sharing still goes ahead.
     */
    public void startShare() {
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Paths that support share links go straight to link creation, and local paths are
        // uploaded first. Any other path gets the dialog and nothing else.
        if (CloudAuth.supportsShareLink(filePath)) {
            createShareLink(filePath);
        } else if (PathUtils.isLocalPath(filePath)) {
            // upload to the cloud share folder first, then create the link
            final String remoteDir = com.pelvorix.android.ui.pcs.PcsManager.getInstance().getRootPath() + "/files" + shareFolder;
            // Copies the file into remoteDir as a background task, without notifications.
            uploadTask = new CopyTask(FileSystemManager.getInstance(activity),
                    FileSystemManager.getInstance(activity).getFileObject(filePath),
                    FileSystemManager.fromPath(remoteDir));
            uploadTask.setNotifyEnabled(false);
            uploadTask.setDescription(String.format(activity
                    .getString(R.string.copy_task_description),
                    PathUtils.getDisplayPath(remoteDir)));
            uploadTask.setBackgroundMode(true);
            uploadTask.addStatusListener(new TaskStatusListener() {
                public void onTaskStatusChange(Task task, int oldStatus,
                                               int newStatus) {
                    // Status 2 shows the uploading text, status 4 builds the link for the uploaded
                    // copy, and status 5 reports failure unless the upload was cancelled.
                    if (newStatus == 2) {
                        showMessage(activity.getString(R.string.pcs_share_uploading), false);
                    } else if (newStatus == 4) {
                        // The uploaded copy keeps the local file name inside remoteDir.
                        String shareFile = remoteDir + "/"
                                + PathUtils.getFileName(filePath);
                        createShareLink(shareFile);
                    } else if (newStatus == 5) {
                        if (!uploadCancelled) {
                            showMessage(
                                    activity.getString(R.string.pcs_share_upload_failed), false);
                            com.pelvorix.android.pop.utils.ToastHelper.show(activity,
                                    R.string.pcs_share_upload_failed);
                        }
                    }
                }
            });
            ProgressListener progressListener = new ProgressListener() {
                public void onProgress(Task task, ProgressListener.ProgressInfo progress) {
                    // Progress is shown only once there is a total and at least one item
                    // processed. The percentage is truncated to an int: 1 of 3 gives 33.33, shown
                    // as 33%.
                    if (progress.totalSize > 0 && progress.processedCount > 0) {
                        int pos = (int) calcPercent(progress.processedSize, progress.totalSize);
                        showMessage(activity.getString(R.string.pcs_share_uploading) + String.valueOf(pos) + "%", false);
                    }
                }
            };
            uploadTask.addProgressListener(progressListener);
            uploadTask.start();
        }
    }

    /**
     * Percentage rounded half-up to two decimals, e.g. 2 of 3 gives 66.67. A zero total returns 1.
     */
    private double calcPercent(long done, long total) {
        if (total == 0) {
            return 1;
        }

        // 0.00% ~ 100.00%
        return new BigDecimal((float) done / (float) total * 100).setScale(2,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }


}
