/*
 * Takes a URL from the launching intent and downloads it, either into the local download folder
 * or, when PCS is enabled and the user picks it, through a PCS download task. onCreate checks that
 * the URI exists and uses one of five schemes, then either starts the local download at once or
 * shows a two-item chooser. When the PCS route has no stored token, a login prompt comes first.
 * The static helpers, which other activities can call too, build a DownloadTask or
 * PcsDownloadTask, wrap it in a TaskProgressDialog, and attach a post listener that reports the
 * result code with the shared static intentType. Dismissing the progress dialog finishes the
 * activity, and activity results go to the login dialog held by PcsManager.
 */
package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.ui.pcs.PcsDirectDialog;
import com.pelvorix.android.ui.pcs.PcsLoginDialog;
import com.pelvorix.android.ui.pcs.PcsManager;
import com.pelvorix.android.ui.pcs.PcsRegisterDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.pcs.PcsFileObject;
import com.file.android.filemanaget.R;

import app.analysis.DownloadTask;
import app.analysis.PathChangeNotifier;
import app.analysis.PcsDownloadTask;
import app.analysis.PostListener;
import app.analysis.Task;
import app.analysis.TaskResult;
import app.analysis.TaskManager;
import app.analysis.TaskStatusListener;

import java.io.File;

public class DownloaderActivity extends BaseActivity {
    /**
     * Static so the static post listeners can read it; each report uses the type stored by the
     * latest onCreate, which is null before any onCreate has run or when the intent carried no
     * MIME type.
     */
    private static String intentType;
    /**
     * Set once in onCreate and read later by the chooser and login callbacks, which run after
     * onCreate has returned.
     */
    private String url = null;

    private EventReporter statistics = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.statistics = EventReporter.getInstance();

        // A missing "islocalopen" extra counts as false, so the launch is reported as an external
        // one.
        boolean islocal = getIntent().getBooleanExtra("islocalopen", false);

        if (!islocal) {

            this.statistics.finishEventWithValue("act3", "download_manager");
        }


        Uri uri = getIntent().getData();

        // With no data URI there is nothing to download, so the activity ends before any dialog is
        // built.
        if (uri == null) {
            showToastRes(R.string.download_not_url_message);
            finish();
            return;
        }

        // Rejects the intent when its scheme is null or is not one of ftp, ftps, sftp, http or
        // https.
        if (!isSupportedScheme(uri)) {
            Toaster.showResource(this, R.string.url_invalid, 0);
            finish();
            return;
        }

        // The URL is stored as received, so later file names and task sources see the encoded
        // form.
        url = uri.toString();
        intentType = getIntent().getType();

        // Without PCS there is no choice to offer, so the local download starts directly and its
        // dialog's dismissal finishes the activity.
        if (!FeatureCheck.isPcsEnabled()) {
            startDownload(url, intentType);
            return;
        }

        // Shared by the chooser and the login dialogs, so backing out at any step closes the
        // activity.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };

        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.action_download);
        baseDialog.setOnCancelListener(cancelListener);
        baseDialog.setSelectable(false);
        baseDialog.setItems(new String[]{getString(R.string.download_now),
                        getString(R.string.download_pcs)}, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the direct download; item 1 is the PCS download.
                        if (which == 0) {
                            startDownload(url, DownloaderActivity.this.getIntent().getType());
                        } else {
                            // Without a PCS token the user has to log in first
                            if (com.pelvorix.android.util.StringUtils
                                    .isEmpty(AppSettings.getInstance().getPcsToken())) {
                                // Starts the PCS download only for a successful login that
                                // returned a non-empty token; on any other result this callback
                                // does nothing.
                                PcsLoginDialog.ResultCallback resultCallback = new PcsLoginDialog.ResultCallback() {

                                    @Override
                                    public void onResult(boolean success, String name,
                                            String token) {
                                        if (success) {
                                            if (!com.pelvorix.android.util.StringUtils
                                                    .isEmpty(token)) {
                                                startPcsDownload(DownloaderActivity.this, url, true);
                                            }
                                        }
                                    }
                                };
                                showPcsLoginDialog(DownloaderActivity.this, resultCallback, cancelListener);
                            } else {
                                startPcsDownload(DownloaderActivity.this, url, true);
                            }
                        }
                        // The chooser has no dismiss listener, so dismissing it here does not
                        // finish the activity; the dialog opened by the chosen step decides that.
                        dialog.dismiss();
                    }
                });
        baseDialog.show();
    }

    private static boolean isSupportedScheme(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }

        if (scheme.equalsIgnoreCase("ftp")) {
            return true;
        }

        if (scheme.equalsIgnoreCase("ftps")) {
            return true;
        }

        if (scheme.equalsIgnoreCase("sftp")) {
            return true;
        }

        if (scheme.equalsIgnoreCase("http")) {
            return true;
        }

        if (scheme.equalsIgnoreCase("https")) {
            return true;
        }

        return false;
    }

    /**
     * Builds the dialog from the activity's url field. The returned dialog is already shown and
     * its task started, so only the finish-on-dismiss hook is added here.
     */
    private void startDownload(String URL, String type) {
        BaseDialog dialog = createLocalDownloadDialog(this, url, type);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Downloads url into the download folder under name (the server's name when empty), with
     * its progress dialog.
     */
    public static BaseDialog startDownload(Activity activity, String url, String type, String name) {
        // The name goes into the task's "title" field; the returned dialog is already showing and
        // its task already running.
        return createLocalDownloadDialogWithTitle(activity, url, type, name);
    }

    /**
     * Reads the token at call time, so it must be logged in beforehand. The post listener is added
     * before start() so the "pcs" result report cannot be missed.
     */
    public static void startPcsDownload(Activity activity, String url, boolean showDialog) {
        String token = AppSettings.getInstance().getPcsToken();

        PcsDownloadTask task = new PcsDownloadTask(FileSystemManager.getInstance(activity), token, url);
        createPcsProgressDialog(activity, task, showDialog).show();
        task.addPostListener(new PostListener() {
            @Override
            public void onPostTask(Task task, boolean succeeded) {
                EncryptStatistics.reportTaskResult("pcs", intentType, task.getResult().code);
            }
        });
        task.start();
    }

    /**
     * Only a PcsFileObject supplies a path. For any other entry pcsPath stays the empty string,
     * and that empty path is what the task gets and what follows "Download" in the description,
     * with no separator between them.
     */
    public static void startPcsDownloadFromFile(Activity activity, FileSystemEntry file, boolean showDialog) {
        String pcsPath = "";
        boolean throughPCS = file instanceof PcsFileObject;
        if (throughPCS) {
            pcsPath = ((PcsFileObject) file).getPath();
        }

        String token = AppSettings.getInstance().getPcsToken();

        PcsDownloadTask task;
        if (throughPCS) {
            task = new PcsDownloadTask(FileSystemManager.getInstance(activity), token, (PcsFileObject) file);
        } else {
            task = new PcsDownloadTask(FileSystemManager.getInstance(activity), token, pcsPath);
        }

        task.setDescription(activity.getString(R.string.action_download) + pcsPath);
        createPcsProgressDialog(activity, task, showDialog).show();
        task.start();
    }

    /**
     * Builds a progress dialog for a PCS task with auto-show off. Its dismissal pauses an
     * unfinished task and finishes the activity only when showDialog is true; the dialog itself is
     * shown either way by the caller.
     */
    private static TaskProgressDialog createPcsProgressDialog(final Activity activity, final PcsDownloadTask task, 
            final boolean showDialog) {
        String title = activity.getString(R.string.download_pcs);
        // The generic failure text is computed once, from the file name of the task source, and
        // used when errorMessage finds nothing more specific.
        final String msg = activity.getString(R.string.download_failure_message, PathUtils.getFileName(task
                .source.getPath()));

        TaskProgressDialog dialog = new TaskProgressDialog(activity, title, task) {
            @Override
            protected String errorMessage(TaskResult result) {
                // Checks in order: a fixed text for each listed result code, then the result's
                // data (a TaskError's message or else its toString), then the generic msg. A null
                // result gives null.
                if (result != null) {
                    if (result.code == 2) {
                        return "系统错误";
                    }
                    if (result.code == 3) {
                        return "资源未找到";
                    }
                    if (result.code == 4) {
                        return "下载超时";
                    }
                    if (result.code == 5) {
                        return "下载失败";
                    }
                    if (result.code == 6) {
                        return "存储空间不够";
                    }
                    if (result.code == 7) {
                        return "任务已取消";
                    }
                    if (result.code == 36013) {
                        return "下载任务太多，添加失败";
                    }
                    if (result.code == 36020) {
                        return "无效的下载源";
                    }
                    if (result.code == 36001) {
                        return "错误的参数";
                    }
                    if (result.data != null) {
                        if (result.data instanceof TaskResult.TaskError) {
                            return ((TaskResult.TaskError) result.data).message;
                        } else {
                            return result.data.toString();
                        }
                    }
                    return msg;
                }
                return null;
            }

            @Override
            protected void onTaskCompleted(Task task) {
                // Marks the PCS task as having shown its dialog before the default completion
                // handling runs.
                if (task instanceof PcsDownloadTask) {
                    ((PcsDownloadTask) task).dialogShown = true;
                }
                super.onTaskCompleted(task);
            }

            @Override
            public void show() {
                // Routes show() to showDialog(), so the callers'
                // createPcsProgressDialog(...).show() goes through the base dialog's own display
                // path.
                showDialog();
            }

            @Override
            protected void onTaskProgress(Task progressTask) {
                // On each progress step, the normalized parent folder of the task source is
                // announced to PathChangeNotifier so views of that folder can refresh.
                String path = PathUtils.normalizePath(task.source
                        .getParentPath());

                PathChangeNotifier.getInstance().notifyChanged(path);
            }

            @Override
            protected String successMessage() {
                return activity.getString(R.string.download_sucessfully_message,
                        PathUtils.getFileName(task.source.getPath()));
            }

            @Override
            protected String cancelMessage() {
                return activity.getString(R.string.download_cancel_message, task.source.getPath());
            }
        };
        dialog.setAutoShow(false);
        dialog.setMessage(activity.getString(R.string.download_pcs_progress_help));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Status 4: the task has already finished
                if (task.getStatus() != 4) {
                    task.pause();
                }
                if (showDialog) {
                    activity.finish();
                }
            }
        });
        // Called after the listeners are set and before the dialog is returned to the caller.
        dialog.unregister();
        return dialog;
    }

    public static BaseDialog createLocalDownloadDialog(final Activity activity,
            final String url, String type) {

        // A null title leaves the task's "title" field unset.
        return createLocalDownloadDialogWithTitle(activity, url, type, null);

    }

    public static BaseDialog createLocalDownloadDialogWithTitle(final Activity activity,
            final String url, String type, String title) {

        // Uses the configured download folder with no status listener, overlay and resumable both
        // true.
        return createLocalDownloadDialogWithOptions(activity,
                    AppSettings.getInstance().getDownloadPath(), url, null, true, type, true, title);
    }

    public static BaseDialog createLocalDownloadDialogWithOptions(Activity activity,
                String localPath, final String url,
            TaskStatusListener statusListener, boolean overlay, String type, boolean resumable,
                    String title) {
        // verifyOnly is false here, so every dialog built through this path also adds its task to
        // TaskManager.
        BaseDialog dialog = buildLocalDownloadDialog(activity, localPath, url, statusListener, overlay, type, resumable, title, false);

        return dialog;
    }

    public static BaseDialog buildLocalDownloadDialog(final Activity activity,
                String localPath, final String url,
            TaskStatusListener statusListener, boolean overlay, String type, boolean resumable,
                    String title, boolean verifyOnly) {
        // Creates the target folder and any missing parents; the mkdirs result is not checked.
        File localPathFile = new File(localPath);
        if (!localPathFile.exists()) {
            localPathFile.mkdirs();
        }

        String dialogTitle = activity.getString(R.string.action_download);
        final String msg = activity.getString(R.string.download_failure_message, PathUtils.getFileName(url));

        // The task receives the folder's absolute path, so a relative localPath is resolved before
        // the download starts.
        final Task task = new DownloadTask(FileSystemManager.getInstance(activity), url,
                localPathFile.getAbsolutePath(), overlay, type);

        // Both null and "" count as empty, so the task gets a "title" field only for a real name.
        if (StringUtils.isNotEmpty(title)) {
            task.putField("title", title);
        }

        ((DownloadTask)task).resumable = resumable;
        ((DownloadTask)task).verifyOnly = verifyOnly;

        task.setDescription(dialogTitle.concat(" ").concat(PathUtils.getFileName(url)));

        if (statusListener != null) {
            task.addStatusListener(statusListener);
        }
        // Downloads are kept in the download manager's list.
        if (!verifyOnly) {
            TaskManager.getInstance().addTask(task);
        }

        TaskProgressDialog dialog = new TaskProgressDialog(activity, dialogTitle,
                task) {

            @Override
            protected void onTaskFailed(Task task) {
                try {
                    // Removes the partial target file after a failure; any exception from the
                    // delete is swallowed so the failure handling still completes.
                    new File(((DownloadTask) task).getTargetPath()).delete();
                } catch (Exception ignored) {
                }
            }

            @Override
            protected String errorMessage(TaskResult result) {
                // Only a result carrying data yields the generic failure text; otherwise null is
                // returned.
                if (result != null && result.data != null) {
                    return msg;
                }
                return null;
            }

            @Override
            protected String successMessage() {
                return getContext().getString(R.string.download_sucessfully_message,
                        PathUtils.getFileName(url));
            }

            @Override
            protected String cancelMessage() {
                return getContext().getString(R.string.download_cancel_message, PathUtils.getFileName(url));
            }
        };

        // Reports the result code under "local", together with the shared static intentType.
        task.addPostListener(new PostListener() {
            @Override
            public void onPostTask(Task task, boolean succeeded) {
                EncryptStatistics.reportTaskResult("local", intentType, task.getResult().code);
            }
        });
        // Auto-show is disabled, then the dialog is shown and unregistered before start(), so it
        // is on screen before the task can report progress.
        dialog.setAutoShow(false);
        dialog.show();
        dialog.unregister();
        task.start();
        return dialog;
    }
        
    /**
     * Offers register or login; a third "directly" button appears only when a stored PCS account
     * exists for key 0L. Each button opens its dialog with the same result callback and cancel
     * listener, then closes this prompt.
     */
    public static void showPcsLoginDialog(final Activity activity,
            final PcsLoginDialog.ResultCallback callback, final DialogInterface.OnCancelListener cancelListener) {
        DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PcsLoginDialog loginDialog = new PcsLoginDialog(activity);
                loginDialog.setResultCallback(callback);
                loginDialog.setOnCancelListener(cancelListener);
                loginDialog.showDialog(true);
                // Registers the login dialog with PcsManager so onActivityResult can hand it
                // activity results later.
                PcsManager.getInstance().setLoginDialog(loginDialog);
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener registerListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PcsRegisterDialog loginDialog = new PcsRegisterDialog(activity);
                loginDialog.setResultCallback(callback);
                loginDialog.setOnCancelListener(cancelListener);
                loginDialog.showDialog(true);
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener directListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PcsDirectDialog directDialog = new PcsDirectDialog(activity);
                // init() runs before the callback and cancel listener are attached.
                directDialog.init();
                directDialog.setResultCallback(callback);
                directDialog.setCancelListener(cancelListener);
                dialog.dismiss();
            }
        };

        if (AppSettings.getInstance().getPcsAccount(0L) != null) {
            new BaseDialog.Builder(activity).setTitle(R.string.download_pcs)
                    .setMessage(R.string.pcs_share_login).setLeftButton(R.string.register, registerListener)
                    .setMiddleButton(R.string.toolbar_directly, directListener)
                    .setRightButton(R.string.action_login, loginListener)
                    .setOnCancelListener(cancelListener).show();
        } else {
            new BaseDialog.Builder(activity).setTitle(R.string.download_pcs)
                    .setMessage(R.string.pcs_share_login).setNegativeButton(R.string.register, registerListener)
                    .setPositiveButton(R.string.action_login, loginListener)
                    .setOnCancelListener(cancelListener).show();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the login dialog PcsManager currently holds; with none
        // registered the result is dropped.
        PcsLoginDialog loginDialog = PcsManager.getInstance().getLoginDialog();
        if (loginDialog != null) {
            loginDialog.handleActivityResult(requestCode, data, resultCode);
        }
    }

}
