/*
 * Keeps at most one progress dialog open app-wide through static state guarded by a lock. Showing
 * a new dialog first dismisses any previous one, and hiding posts the dismissal to a main Handler,
 * which clears the state afterwards.
 */
package app.analysis;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.ProgressDialog;

public class ProgressHelper {
    /**
     * Created when the class loads, so posted work runs on the looper of the thread that first
     * used this class.
     */
    private static Handler mainHandler = new Handler();
    private static ProgressDialog progressDialog = null;
    private static boolean isShowing = false;
    private static Object lock = new Object();

    public static final void showProgressById(final Context context, int titleResId, int messageResId) {
        ProgressHelper.showProgress(context, context.getString(titleResId), context.getString(messageResId));
    }

    public static final void showProgress(final Context context, String title, String message) {
        synchronized(lock) {
            // A dialog still marked as showing is closed before a new one replaces it; errors from
            // that dismiss are ignored.
            if (isShowing) {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            isShowing = true;

            // The dialog is created cancelable with a cancel listener that takes no action.
            progressDialog = ProgressDialog.showWithCancelListener(context, title,
                    message, true, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (context instanceof FileExplorerActivity) {

                    }
                }
            });

            progressDialog.show();
        }
    }

    /**
     * Returns right away when nothing is showing; otherwise the dismissal runs later on the
     * handler's thread.
     */
    public static final void dismissProgress() {
        synchronized(lock) {
            if (!isShowing) {
                return;
            }

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            // ignore
                        } finally {
                            // Cleared in finally so the helper returns to "not showing" even if
                            // dismiss throws.
                            progressDialog = null;
                            isShowing = false;
                        }
                    }
                }
            });
        }
    }
}
