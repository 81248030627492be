/*
 * Hosts a RatingStarView in a dialog that a touch outside it does not close. The view's confirm
 * action dismisses the dialog and then runs the listener from setConfirmListener, the close icon
 * only dismisses, and every dismissal stops the hand animation.
 */
package app.analysis;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.file.android.filemanaget.R;

public class RatingDialog extends Dialog {

    private RatingStarView contentView;
    private View.OnClickListener confirmListener;

    public RatingDialog(Context context) {
        super(context, R.style.common_alert_dialog);

        contentView = new RatingStarView(context);
        contentView.setOnClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener acts on an
                // already-closing dialog.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        contentView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stopping here covers every way of dismissing, so the repeat callbacks stop
                // changing the rating.
                contentView.stopAnimation();
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
