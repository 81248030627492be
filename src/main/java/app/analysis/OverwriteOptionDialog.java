/*
 * Asks whether to overwrite an existing file or skip it, optionally for all remaining files, and
 * reports that one boolean choice plus the "apply to all" state to a listener when the dialog
 * closes.
 */
package app.analysis;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

public class OverwriteOptionDialog extends BaseDialog {
    public interface OnOverwriteResultListener {
        public void onResult(boolean overwrite, boolean applyToAll);
    }

    /**
     * Stays false unless the overwrite button sets it, so any close without that button reports
     * skip.
     */
    private boolean overwriteChosen = false;
    private CheckBox applyToAllBox;
    private OnOverwriteResultListener listener = null;
    private View optionView;

    public OverwriteOptionDialog(Context context,
            OnOverwriteResultListener listener, boolean allfiles) {
        super(context);

        this.listener = listener;

        optionView = WrappedLayoutInflater.wrap(context).inflate(R.layout.file_overwrite_option,
                null);
        setContentView(optionView);
        applyToAllBox = (CheckBox) optionView.findViewById(R.id.cbxApplyToAll);
        if (!allfiles)
            applyToAllBox.setVisibility(View.GONE);

        this.setConfirmButton(context.getText(R.string.message_overwrite),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        overwriteChosen = true;
                        OverwriteOptionDialog.this.dismiss();
                    }

                });
        this.setCancelButton(context.getText(R.string.confirm_skip),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        overwriteChosen = false;
                        OverwriteOptionDialog.this.dismiss();
                    }
                });

        setCancelable(false);
    }

    /**
     * Closes the window first and then reports to the listener, so the listener runs after
     * super.dismiss has been called.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        listener.onResult(overwriteChosen, applyToAllBox.isChecked());
    }

}
