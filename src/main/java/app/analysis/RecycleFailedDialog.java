/*
 * Shown when moving a file to the recycle bin fails, with the source file's folder, size and date.
 * The user either stops or continues, and dismiss passes an integer decision code and the "apply
 * to all" state to the listener.
 */
package app.analysis;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.DateFormat;

public class RecycleFailedDialog extends BaseDialog {
    public interface OnRecycleDecisionListener {
        void onDecision(int code, boolean applyToAll);
    }

    FileSystemEntry sourceFile;
    OnRecycleDecisionListener listener;
    /**
     * Decision code sent to the listener: 3 from the stop button, 2 from the continue button, and
     * 0 if the dialog is closed any other way.
     */
    int result = 0;
    CheckBox applyToAllBox;

    public RecycleFailedDialog(Context context, FileSystemEntry file, OnRecycleDecisionListener listener) {
        super(context);
        this.sourceFile = file;
        this.listener = listener;

        View view = WrappedLayoutInflater.wrap(context).inflate(R.layout.recycle_file_failed_decision_dialog,
                null);
        setContentView(view);

        setTextSafely(view.findViewById(R.id.source_title), context.getString(R.string.source_file_title) + context.getString(R.string.colon));
        setTextSafely(view.findViewById(R.id.dest_title), context.getString(R.string.dest_file_title) + context.getString(R.string.colon));

        applyToAllBox = (CheckBox) view.findViewById(R.id.cbxApplyToAll);

        this.setCancelButton(context.getText(R.string.action_stop),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Stop reports code 3.
                        result = 3;
                        RecycleFailedDialog.this.dismiss();
                    }
                });

        this.setConfirmButton(context.getText(R.string.overwrite_resume_title),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The button labelled with the resume text reports code 2.
                        result = 2;
                        RecycleFailedDialog.this.dismiss();
                    }
                });

        setTitle(context.getString(R.string.recycle_title));
        setTextSafely(view.findViewById(R.id.message), context.getString(R.string.recycle_file_failed_message));

        bindSourceInfo(view, file);

        // Neither back nor outside taps can close it, so the two buttons are the normal way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sets the text only when the view exists and is a TextView, so a missing id in the layout
     * does nothing.
     */
    public static void setTextSafely(View view, String text) {
        if (view == null) return;

        if (view instanceof TextView) {
            ((TextView)view).setText(text);
        }
    }

    /**
     * Fills only the source panel: the parent path as returned, with no formatting, the formatted
     * size, and the date in the default date-time format.
     */
    public void bindSourceInfo(View dialogView, FileSystemEntry srcFile) {
        DateFormat df = DateFormat.getDateTimeInstance();

        String sDate = srcFile.getParentPath();

        setTextSafely(dialogView.findViewById(R.id.source_path), sDate);
        setTextSafely(dialogView.findViewById(R.id.source_size), FormatUtils.formatSize(srcFile.getSize()));

        setTextSafely(dialogView.findViewById(R.id.source_last_modified), df.format(srcFile.getLastModified()));
    }

    /**
     * Notifies the listener before the window closes, passing the current code and checkbox state.
     */
    @Override
    public void dismiss() {
        listener.onDecision(result, applyToAllBox.isChecked());

        super.dismiss();
    }

}
