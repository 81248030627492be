/*
 * Two-button dialog. Cancel just dismisses. Restore starts an asynchronous premium check, closes
 * the dialog at once and logs rc2, and reportRestoreResult logs the outcome later.
 */
package com.pelvorix.android.pop.app.premium;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import app.analysis.PremiumManager;

public class PremiumRestoreDialog extends BaseDialog implements View.OnClickListener {

    public PremiumRestoreDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premium_restore_dialog);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_restore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_restore) {
            // The dialog is dismissed without waiting for the check. The callback is static, so it
            // holds no reference to the dialog.
            PremiumManager.getInstance().checkPremiumAsync(true, PremiumRestoreDialog::reportRestoreResult);

            dismiss();

            NewPremiumActivity.reportEvent("rc2");
        }
    }

    /**
     * When run as the check's callback, it reads the premium state. If not premium, it shows a
     * toast and logs re_rst_fai; otherwise it logs re_rst_suc.
     */
    private static void reportRestoreResult() {
        String source;
        if (!PremiumManager.getInstance().isPremium()) {
            Toaster.showResource(R.string.premium_no_puchase_info);
            source = "re_rst_fai";
        } else {
            source = "re_rst_suc";
        }
        NewPremiumActivity.reportEvent(source);
    }

}
