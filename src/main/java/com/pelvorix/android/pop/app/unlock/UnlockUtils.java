/*
 * Static helpers that look up LockItems by name in LockManager and classify them as enabled, open
 * locally, or still locked remotely. With hasPassword true, each check also follows getPassword,
 * which holds the name of another lock, and requires that lock to be open locally.
 * showUnlockDialog records a restart-pending flag for two feature locks and asks the user to
 * restart the app.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

import app.analysis.LockItem;
import app.analysis.LockManager;

public class UnlockUtils {
    /**
     * Callers in this package treat a null result as an unknown lock, and every predicate below
     * returns false for null.
     */
    public static LockItem getLock(String lockId) {
        return LockManager.getInstance().findByName(lockId);
    }

    public static boolean isLockEnabled(String lockName, boolean hasPassword) {
        return isItemEnabled(getLock(lockName), hasPassword);
    }

    public static boolean isLockLocal(String lockName, boolean hasPassword) {
        return isItemLocal(getLock(lockName), hasPassword);
    }

    public static boolean isLockRemote(String lockName, boolean hasPassword) {
        return isItemRemote(getLock(lockName), hasPassword);
    }

    /**
     * Example: lock A is enabled with password "B", and B is enabled but locked. Then
     * isItemEnabled(A, false) is true, but isItemEnabled(A, true) is false because
     * isLockLocal("B", true) fails.
     */
    public static boolean isItemEnabled(LockItem item, boolean hasPassword) {
        if (item == null) {
            return false;
        }
        if (!item.getEnabled()) {
            return false;
        }
        if (!hasPassword) return true;
        String key = item.getPassword();
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        return isLockLocal(key, hasPassword);
    }

    /**
     * True when the item is enabled and not locked; UnlockController uses this with hasPassword
     * false to decide that no unlock prompt is needed.
     */
    public static boolean isItemLocal(LockItem item, boolean hasPassword) {
        if (item == null) {
            return false;
        }
        if (!item.getEnabled()) {
            return false;
        }
        if (item.isLocked()) {
            return false;
        }
        if (!hasPassword) return true;
        String key = item.getPassword();
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        return isLockLocal(key, hasPassword);
    }

    /**
     * The reverse of isItemLocal on the locked flag, yet the password lock is still required to be
     * open locally, not locked.
     */
    public static boolean isItemRemote(LockItem item, boolean hasPassword) {
        if (item == null) {
            return false;
        }
        if (!item.getEnabled()) {
            return false;
        }
        if (!item.isLocked()) {
            return false;
        }
        if (!hasPassword) return true;
        String lockName = item.getPassword();
        if (TextUtils.isEmpty(lockName)) {
            return true;
        }
        return isLockLocal(lockName, hasPassword);
    }

    /**
     * The value is treated as a package name; an empty one returns false without asking
     * AppInfoUtils.
     */
    public static boolean isPathAllowed(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return AppInfoUtils.isInstalled(path);
    }

    public static boolean isAppUnlocked() {
        return FexApplication.getInstance().isUnlocked();
    }


    /**
     * The pending flag is set before the top-activity check, so even when no dialog can be shown,
     * the next init or checkLockStates enables the feature. Only the two feature locks get a
     * dialog; both dialogs are non-cancelable, so the user must pick a button.
     */
    public static void showUnlockDialog(LockItem item) {
        if (item == null) return;

        if (item.getName().equals(UnlockController.LOCK_REAL_TIME_MONITOR)) {
            AppSettings.getInstance().setRealTimeMonitorRestartPending(true);
        } else if (item.getName().equals(UnlockController.LOCK_NO_MEDIA)) {
            AppSettings.getInstance().setNoMediaRestartPending(true);
        }

        if (BaseActivity.getTopActivity() == null)
            return;
        AppLog.logWarn(BaseActivity.getTopActivity().toString());
        if (item.getName().equals(UnlockController.LOCK_REAL_TIME_MONITOR)) {
            final BaseDialog.Builder builder = new BaseDialog.Builder(BaseActivity.getTopActivity())
                    .setTitle(R.string.message_hint).setMessage(R.string.unlock_dialog_real_time_monitor).setPositiveButton(R.string.unlock_dialog_button_restart_now,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Enables the feature and restarts at once. This
                                            // branch finishes all activities first, while the
                                            // no-media branch does not; failures are only printed.
                                            AppSettings.getInstance().setRealTimeMonitorEnabled(true);
                                            dialog.dismiss();
                                            try {
                                                BaseActivity.finishAll();
                                                FileExplorerActivity.getInstance().restartApp();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            )
                    .setNegativeButton(R.string.unlock_dialog_button_next_time,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing later keeps the flag set, so applyState turns the
                                    // feature on during a later init or checkLockStates.
                                    AppSettings.getInstance().setRealTimeMonitorRestartPending(true);
                                    dialog.dismiss();
                                }
                            });
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.show();
        } else if (item.getName().equals(UnlockController.LOCK_NO_MEDIA)) {
            final BaseDialog.Builder builder = new BaseDialog.Builder(BaseActivity.getTopActivity())
                    .setTitle(R.string.message_hint)
                    .setMessage(R.string.unlock_dialog_no_media)
                    .setPositiveButton(R.string.unlock_dialog_button_restart_now, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppSettings.getInstance().setNoMediaEnabled(true);
                                    dialog.dismiss();
                                    try {
                                        FileExplorerActivity.getInstance().restartApp();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.unlock_dialog_button_next_time,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppSettings.getInstance().setNoMediaRestartPending(true);
                                    dialog.dismiss();
                                }
                            });
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.show();
        }
    }
}
