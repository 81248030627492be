/*
 * A platform dialog that pairs a SceneView helper with a SceneDialogStyle. The helper decides
 * validity, hears show and back presses, and receives results; the style supplies the layout and
 * wires its views. Callers check canShow, call bindContent to inflate the style's layout and set
 * it as content, then call display. Style clicks come back through onResult, which forwards the
 * result to the helper and dismisses the dialog unless it is a StringResult with code 4 or 5.
 * release dismisses and drops both references, so bindContent, display and onResult belong before
 * it.
 */
package com.pelvorix.android.pop.app.scene.show.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle;
import com.pelvorix.android.pop.app.unlock.UnlockDialogHandler;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

import app.analysis.SceneResult;
import app.analysis.SceneView;
import app.analysis.StringResult;

public class BaseSceneDialog extends Dialog implements SceneDialog {

    private SceneView helper;
    private SceneDialogStyle style;
    protected Context context;

    public BaseSceneDialog(Context context, SceneView helper, SceneDialogStyle style) {
        super(context, R.style.common_alert_dialog);
        this.context = context;
        this.helper = helper;
        this.style = style;

        // Dialogs whose helper is an UnlockDialogHandler ignore touches outside the window; all
        // others keep the platform default.
        if (helper instanceof UnlockDialogHandler) {
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public boolean canShow() {
        // Both references are null after release, or if the creator passed none; each must be
        // present before the helper and style are asked.
        if (helper == null || style == null) {
            AppLog.logWarn("========SceneDialogHelp or SceneDialogStyle 为空");
            return false;
        }

        return helper.isValid() && style.canShow();
    }

    @Override
    public void display() {
        // Exceptions from show are printed and swallowed, and helper.show still runs afterwards.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        helper.show();
    }

    @Override
    public void setDismissListener(DialogInterface.OnDismissListener onDismiss) {
        setOnDismissListener(onDismiss);
    }

    /**
     * 绑定视图和事件
     */
    @Override
    public void bindContent() {
        // The inflated view is already the content before bindView wires it, and the callback
        // routes every style click into onResult.
        style.bindView(inflateContent(), new SceneDialogStyle.ActionCallback2() {
            @Override
            public void onClickListener(SceneResult result) {
                onResult(result);
            }
        });
    }

    private void onResult(SceneResult result) {
        // A null result is not passed to the helper but still falls through to dismiss.
        if (result != null) {
            helper.bindData(result);
        }
        /**
         * code 为 4、5 的事件不关闭弹窗
         */
        if (result instanceof StringResult) {
            // Codes 4 and 5 keep the window open; for example, the unlock style sends code 4
            // before starting a purchase.
            switch (((StringResult) result).code) {
                case 4:
                    return;

                case 5:
                    return;

                default:
                    break;
            }
        }

        dismiss();
    }

    @Override
    public void release() {
        // The dialog is dismissed only when showing; then the helper is dropped and the style
        // frees its own resources before it is cleared.
        if (isShowing()) {
            dismiss();
        }
        helper = null;
        if (style != null) {
            style.release();
            style = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The helper is told of the back press before the platform dialog cancels itself.
        if (helper != null) {
            helper.dismiss();
        }
        super.onBackPressed();
    }

    private View inflateContent() {
        LayoutInflater inflater = WrappedLayoutInflater.wrap(context);
        // Inflating with a null parent drops the root's layout params, so WRAP_CONTENT params are
        // given explicitly to setContentView.
        View view = inflater.inflate(style.getLayoutId(), null);
        super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
