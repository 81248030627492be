/*
 * Answers decisions raised by running tasks by showing the matching prompt on the main thread,
 * filling in the decision's fields from the user's answer and handing the decision back to its
 * task with dispatchEvent event 5. onDecision posts one Runnable that branches on decision.type;
 * branches for richer decisions cast to their own decision subtype first, and some branches answer
 * at once without asking the user. createConflictDialog chooses between two overwrite dialogs for
 * name conflicts. The context and destination fields are shared by all branches; only the type 9
 * branch reads destination.
 */
package com.pelvorix.android.pop;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.PasswordPromptDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.adb.AdbInstallHelper;
import com.pelvorix.fs.impl.local.SdCardPermissionRequester;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.CopyTask;
import app.analysis.DecisionListener;
import app.analysis.OverwriteConflictDialog;
import app.analysis.OverwriteOptionDialog;
import app.analysis.RecycleFailedDialog;
import app.analysis.Task;
import app.analysis.TaskResult;

import java.text.MessageFormat;

/**
 * Keeps no per-decision state; each dialog callback captures its own task and decision, so one
 * controller can serve many decisions at once.
 */
public class TaskDialogController implements DecisionListener {

    /**
     * Used both for resource strings and as the owner of every dialog; Runnables read this field
     * when they run, so a later setContext changes the context they use.
     */
    private Context context;
    /**
     * Copied into CloudDecision.destination and passed to requestPermission; it stays null when
     * the one-argument constructor is used.
     */
    private String destination;
    /**
     * Leaves destination null, so type 9 decisions handled by this instance get a null
     * destination.
     */
    public TaskDialogController(Context context) {
		setContext(context);
	}
    public TaskDialogController(Context context, String destination){
        this.context =context;
        this.destination= destination;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onDecision(final Task task, final Decision decision) {
        // Dialogs must be created and shown on the main thread; onDecision itself returns at once
        // and the task gets its answer later through dispatchEvent.
        ThreadPools.postToMain(new Runnable() {

            @Override
            public void run() {
                // name conflict between source and target
                if (decision.type == 1) {
                    // The cast assumes type 1 always arrives as a ConflictDecision; any other
                    // subtype would throw ClassCastException on the main thread.
                    final ConflictDecision d = (ConflictDecision) decision;

                    // With no source, no source file or no target, the task result is set to code
                    // 10000 and the decision is answered with state 3 without any dialog; the
                    // return keeps the code below from dereferencing the null values.
                    if (d.sourceFile == null || d.sourceFile.getFile() == null || d.targetFile == null) {
                        d.state = 3;
                        // MessageFormat fills any {0} placeholder of the failed_to_copy text with
                        // an empty string.
                        task.setResult(10000, new TaskResult.TaskError(MessageFormat.format(
                                context.getString(R.string.failed_to_copy), ""), null));

                        task.dispatchEvent(5, new Object[]{d});

                        return;
                    }

                    // a file and a directory of the same name cannot replace each other
                    if (d.sourceFile.getFile().isDirectory() ^ d.targetFile.getFile().isDirectory()) {
                        d.state = 3;
                        task.setResult(16,
                                new TaskResult.TaskError((String) context.getText(R.string.operation_fail_file_exist), null));

                        task.dispatchEvent(5, new Object[]{d});

                        return;
                    }
                    // The dialog is built first so the title and message below can be set before
                    // show.
                    BaseDialog dlg = createConflictDialog(task, d);
                    String fileName = PathUtils.getFileName(d.filePath);
                    // A resume conflict shows the bare file name; a plain conflict shows the
                    // display form of that name after the conflict and overwrite texts.
                    if (d.resume) {
                        dlg.setTitle(context.getString(R.string.overwrite_resume_title));
                        dlg.setMessage(context.getString(R.string.overwrite_resume_msg) + "\n" + fileName);
                    } else {
                        dlg.setTitle(context.getString(R.string.message_overwrite));
                        dlg.setMessage(context.getString(R.string.msg_filename_conflict) + ", "
                                + context.getString(R.string.dialog_file_overwrite) + "\n" + PathUtils.getDisplayPath(fileName));
                    }
                    dlg.show();

                } else if (decision.type == 3) {
                    // Answered without asking the user: state 3 with applyToAll set.
                    decision.state = 3;
                    decision.applyToAll = true;
                    task.dispatchEvent(5, new Object[]{decision});
                } else if (decision.type == 4) {
                    // no dialog for this decision type
                } else if (decision.type == 5) {
                    // Instead of a dialog, ShowDialogActivity is started with needAuth and the
                    // task id; FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                    // Activity. The decision is not dispatched in this branch.
                    Intent intent = new Intent(context, ShowDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("needAuth", true);
                    intent.putExtra("task_id", task.getTaskId());

                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any earlier matching
                    // PendingIntent and replaces its extras, so the latest task_id wins.
                    PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Fires 500 ms after the current wall-clock time, waking the device if it is
                    // asleep; setting the same PendingIntent again replaces a pending alarm.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, pi);
                } else if (decision.type == 6) {
                    final RecycleDecision d = (RecycleDecision) decision;
                    // The listener copies the user's choice into the decision and dispatches the
                    // same object, since d and decision refer to one instance.
                    RecycleFailedDialog.OnRecycleDecisionListener listener = new RecycleFailedDialog.OnRecycleDecisionListener() {

                        @Override
                        public void onDecision(int decisionState, boolean applyToAll) {
                            d.state = decisionState;
                            d.applyToAll = applyToAll;

                            task.dispatchEvent(5, new Object[]{decision});
                        }
                    };

                    RecycleFailedDialog dialog = new RecycleFailedDialog(context, d.sourceFile, listener);
                    dialog.show();
                } else if (decision.type == 7) {
                    final EncryptDecision d = (EncryptDecision) decision;
                    // The true argument selects the encryption form of the prompt, which also
                    // supplies the filename flag and email read in onConfirm.
                    new PasswordPromptDialog(context, true) {

                        @Override
                        protected void onConfirm() {

                            // Usage is reported only when the dialog's context is a
                            // FileExplorerActivity; the SD card and isLpPath checks are
                            // independent, so both reports can fire for one confirm.
                            if (mContext instanceof FileExplorerActivity) {
                                FileExplorerActivity fileExplorerActivity = (FileExplorerActivity)mContext;
                                if (PathUtils.isSdCardPath(fileExplorerActivity.getCurrentPath())) {
                                    EventReporter.getInstance().logValue("encrypt_lb", "sd_encrypt");
                                }

                                if (PathUtils.isLpPath(fileExplorerActivity.getCurrentPath())) {
                                    EncryptStatistics.reportEncryptUsage(mContext);
                                }
                            }

                            // confirmPassword takes the boolean from isEncryptFilename, not a
                            // second password entry.
                            d.password = this.getPassword();
                            d.confirmPassword = this.isEncryptFilename();
                            d.email = this.getEmail();
                            task.dispatchEvent(5, new Object[]{decision});
                            dismiss();
                        }

                        @Override
                        protected void onCancelled() {
                            // Cancel is sent with the same event as confirm; the task can tell
                            // them apart only by the null password.
                            d.password = null;
                            task.dispatchEvent(5, new Object[]{decision});
                            dismiss();
                        }
                    }.show();

                } else if (decision.type == 8) {
                    final DecryptDecision d = (DecryptDecision) decision;
                    // The false argument selects the decryption form; confirmPassword here takes
                    // isAgainEncryptNoPassword.
                    new PasswordPromptDialog(context, false) {

                        @Override
                        protected void onConfirm() {
                            if (mContext instanceof FileExplorerActivity) {
                                FileExplorerActivity fileExplorerActivity = (FileExplorerActivity)mContext;
                                if (PathUtils.isSdCardPath(fileExplorerActivity.getCurrentPath())) {
                                    EventReporter.getInstance().logValue("encrypt_lb", "sd_decrypt");
                                }

                                if (PathUtils.isLpPath(fileExplorerActivity.getCurrentPath())) {
                                    EventReporter.getInstance().logValue("encrypt_lb", "lp_decrypt");
                                }
                            }

                            d.password = this.getPassword();
                            d.confirmPassword = this.isAgainEncryptNoPassword();
                            task.dispatchEvent(5, new Object[]{decision});
                            dismiss();
                        }
                        @Override
                        protected void onCancelled() {
                            d.password = null;
                            task.dispatchEvent(5, new Object[]{decision});
                            dismiss();
                        }

                    }.show();
                } else if (decision.type == 9) {
                    final CloudDecision cloud = (CloudDecision)decision;
                    // Two outcomes: onUriGranted sets state 4 and stores the uri when one is
                    // given, or state 3 when it is null; onResult always sets state 3 and shows a
                    // failure toast. Both record destination and a granted flag before
                    // dispatching.
                    SdCardPermissionRequester.PermissionCallback callback = new SdCardPermissionRequester.PermissionCallback() {
                        @Override
                        public void onUriGranted(Uri uri, boolean isSD) {
                            if (uri == null) {
                                cloud.state = 3;
                            } else {
                                cloud.state = 4;
                                cloud.uri = uri;
                            }
                            cloud.destination = destination;
                            // granted receives the isSD flag from the callback, not whether a uri
                            // was returned.
                            cloud.granted = isSD;
                            task.dispatchEvent(5, new Object[]{cloud});
                        }

                        @Override
                        public void onResult(boolean granted) {
                            cloud.state = 3;
                            cloud.granted = granted;
                            cloud.destination = destination;
                            task.dispatchEvent(5, new Object[]{cloud});
                            // Posting again keeps the toast on the main thread whichever thread
                            // calls onResult.
                            ThreadPools.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    Toaster.showResource(R.string.netdisk_auth_failed);
                                }
                            });
                        }
                    };

                    // The requester is built from the decision's label and path, but asked for
                    // permission on this controller's destination.
                    SdCardPermissionRequester sdCardPermissionRequester = SdCardPermissionRequester.create(context, cloud.label, cloud.path);

                    sdCardPermissionRequester.requestPermission(destination, callback);

                } else if (decision.type == 10){
                    final AdbInstallDecision d = (AdbInstallDecision) decision;
                    // The message holds the app name and the size formatted by FormatUtils.
                    String message = context.getString(R.string.adb_install_failed_description, d.appName, FormatUtils.formatSize(d.size));
                    String path = AdbInstallHelper.getFailureDetail(context, d.apkPath);
                    // When a failure detail exists the text is a newline followed by that detail
                    // alone, and the formatted message is dropped; otherwise the message is shown.
                    String text = path != null ? "\n" + path : message;

                    BaseDialog.Builder builder = new BaseDialog.Builder(context);
                    builder.setTitle(R.string.apk_notify_in_fail);
                    builder.setMessage(text);
                    // Not cancelable, so the user must press one of the two buttons and a dispatch
                    // always follows.
                    builder.setCancelable(false);
                    builder.setPositiveButton(context.getString(R.string.confirm_skip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Skip answers with state 2; cancel below answers with state 3.
                            d.state = 2;
                            task.dispatchEvent(5, new Object[]{decision});
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            d.state = 3;
                            task.dispatchEvent(5, new Object[]{decision});
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }else {
                    // Any other type, including 2, gets the same automatic answer as type 3.
                    decision.state = 3;
                    decision.applyToAll = true;
                    task.dispatchEvent(5, new Object[]{decision});
                }
            }

        });
    }

    /**
     * A source directory, or a target on a writable path that is not special, gets the simple
     * overwrite/skip dialog; for example a file copied onto a path that is not writable gets the
     * detailed conflict dialog instead.
     */
    private BaseDialog createConflictDialog(final Task task, final ConflictDecision decision) {
        if (decision.sourceFile.getFile().isDirectory() || (PathUtils.isWritablePath(decision.targetFile.getPath()) && !PathUtils.isSpecialPath(decision.targetFile.getPath()))) {
            final OverwriteOptionDialog createDl = new OverwriteOptionDialog(context, new OverwriteOptionDialog.OnOverwriteResultListener() {

                @Override
                public void onResult(boolean overwrite, boolean applyToAll) {
                    // Overwrite maps to state 1, skip to state 2.
                    if (overwrite) {
                        decision.state = 1;
                    } else {
                        decision.state = 2;
                    }
                    decision.applyToAll = applyToAll;

                    task.dispatchEvent(5, new Object[]{decision});
                }

            }, true);

            return createDl;
        }

        // Defaults to true, so only a CopyTask can turn silent mode off.
        boolean isSilentOperation = true;
        if (task instanceof CopyTask) {
            isSilentOperation = ((CopyTask)task).isSilent();
        }

        OverwriteConflictDialog overwriteDlg = new OverwriteConflictDialog(context, decision.sourceFile, decision.targetFile,
                new OverwriteConflictDialog.OnConflictActionListener() {
                    @Override
                    public void onActionChosen(int action, boolean applyToAll) {
                        // Overwrite maps to state 1, resume to 4, skip to 2, none to 3, and any
                        // other action to 5.
                        if (action == OverwriteConflictDialog.ACTION_OVERWRITE) {
                            decision.state = 1;
                        } else if (action == OverwriteConflictDialog.ACTION_RESUME) {
                            decision.state = 4;
                        } else if (action == OverwriteConflictDialog.ACTION_SKIP) {
                            decision.state = 2;
                        } else if (action == OverwriteConflictDialog.ACTION_NONE) {
                            decision.state = 3;
                        } else {
                            decision.state = 5;
                        }
                        decision.applyToAll = applyToAll;
                        task.dispatchEvent(5, new Object[]{decision});
                    }
                }, true, isSilentOperation, decision.resume);

        // Unlike the install failure dialog, this one can be dismissed with back or an outside
        // touch.
        overwriteDlg.setCancelable(true);
        return overwriteDlg;
    }
}
