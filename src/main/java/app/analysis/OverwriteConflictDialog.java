/*
 * Asks the user what to do when a copied file already exists at the destination, showing the
 * parent folder, size and modification date of both files. Every button stores an action code and
 * marks it chosen, then calls dismiss, and dismiss reports that code together with the "apply to
 * all" state to the listener. The buttons shown depend on the constructor flags, and showFileInfo
 * can be called again to reuse the dialog for another pair of files.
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
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.DateFormat;

public class OverwriteConflictDialog extends BaseDialog {

    /**
     * Action codes sent to the listener; ACTION_NONE is reported when the dialog closes without
     * any button being pressed.
     */
    public static int ACTION_NONE = 0;
    public static int ACTION_OVERWRITE = 1;
    public static int ACTION_SKIP = 2;
    public static int ACTION_RENAME = 3;
    public static int ACTION_RESUME = 4;

    private int selectedAction = ACTION_OVERWRITE;

    public interface OnConflictActionListener {

        public void onActionChosen(int action, boolean applyToAll);
    }

    private CheckBox applyToAllBox;
    private OnConflictActionListener listener = null;
    private View optionView;

    /**
     * Set only by a button press; dismiss uses it to tell a user choice from any other close.
     */
    private boolean actionChosen = false;

    /**
     * allFiles shows the "apply to all" box, hasRenameAction selects the three-button layout, and
     * showMidAction (only read in that layout) makes the middle button resume instead of rename.
     */
    public OverwriteConflictDialog(Context context, FileSystemEntry srcFile,
            FileSystemEntry destFile, OnConflictActionListener listener, boolean allFiles,
            boolean hasRenameAction, boolean showMidAction) {
        super(context);

        this.listener = listener;
        optionView = WrappedLayoutInflater.wrap(context).inflate(R.layout.file_overwrite_option_2,
                null);
        setContentView(optionView);

        setTextSafely(optionView.findViewById(R.id.source_title), context.getString(R.string.source_file_title) + context.getString(R.string.colon));
        setTextSafely(optionView.findViewById(R.id.dest_title), context.getString(R.string.dest_file_title) + context.getString(R.string.colon));

        applyToAllBox = (CheckBox) optionView.findViewById(R.id.cbxApplyToAll);
        // When hidden, the box keeps its default state, which is then passed as applyToAll.
        if (!allFiles)
            applyToAllBox.setVisibility(View.GONE);

        // Three-button layout: overwrite on the right, resume or rename in the middle, skip on the
        // left.
        if (hasRenameAction) {
            this.setRightButton(context.getText(R.string.message_overwrite),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            selectedAction = ACTION_OVERWRITE;
                            actionChosen = true;
                            OverwriteConflictDialog.this.dismiss();
                        }

                    });
            if (showMidAction) {
                this.setMiddleButton(context.getText(R.string.overwrite_resume_title),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                selectedAction = ACTION_RESUME;
                                actionChosen = true;
                                OverwriteConflictDialog.this.dismiss();
                            }

                        });
            }
            else {
                this.setMiddleButton(context.getText(R.string.action_rename),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            selectedAction = ACTION_RENAME;
                            actionChosen = true;
                            OverwriteConflictDialog.this.dismiss();
                        }

                    });
            }
            this.setLeftButton(context.getText(R.string.confirm_skip),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            selectedAction = ACTION_SKIP;
                            actionChosen = true;
                            OverwriteConflictDialog.this.dismiss();
                        }
                    });
        } else {
            // Two-button layout: confirm means overwrite and cancel means skip; rename and resume
            // cannot be chosen here.
            this.setConfirmButton(context.getText(R.string.message_overwrite),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            selectedAction = ACTION_OVERWRITE;
                            actionChosen = true;
                            OverwriteConflictDialog.this.dismiss();
                        }

                    });
            this.setCancelButton(context.getText(R.string.confirm_skip),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            selectedAction = ACTION_SKIP;
                            actionChosen = true;
                            OverwriteConflictDialog.this.dismiss();
                        }
                    });
        }

        showFileInfo(srcFile, destFile);

        // Back and outside taps cannot close the dialog, so it normally closes through one of the
        // buttons.
        setCancelable(false);
    }

    /**
     * Resets the default action to overwrite and fills both file panels; it can be called again to
     * reuse the dialog.
     */
    public void showFileInfo(FileSystemEntry srcFile, FileSystemEntry destFile) {
        selectedAction = ACTION_OVERWRITE;
        // A positive difference means the source is newer; e.g. source 2000 and destination 1000
        // give 1000, so the source date gets the "newer" suffix.
        long diff = srcFile.getLastModified() - destFile.getLastModified();

        DateFormat df = DateFormat.getDateTimeInstance();

        // These hold each file's parent folder path, passed through formatPath before display.
        String sDate = srcFile.getParentPath();
        String dDate = destFile.getParentPath();

        if (PathUtils.isRemotePath(sDate))
            sDate = PathUtils.formatPath(sDate);
        else
            sDate = PathUtils.formatPath(sDate);
        if (PathUtils.isRemotePath(dDate))
            dDate = PathUtils.formatPath(dDate);
        else
            dDate = PathUtils.formatPath(dDate);

        setTextSafely(optionView.findViewById(R.id.message), mContext.getString(R.string.file_exists_overwrite_prompt_message, srcFile.getName()));

        setTextSafely(optionView.findViewById(R.id.source_path), sDate);
        setTextSafely(optionView.findViewById(R.id.source_size), FormatUtils.formatSize(srcFile.getSize()));

        setTextSafely(optionView.findViewById(R.id.dest_path), dDate);
        setTextSafely(optionView.findViewById(R.id.dest_size), FormatUtils.formatSize(destFile.getSize()));

        if (diff > 0) {

            setTextSafely(optionView.findViewById(R.id.source_last_modified), df.format(srcFile.getLastModified()) + "("
                    + mContext.getString(R.string.fileobject_newer) + ")");
            setTextSafely(optionView.findViewById(R.id.dest_last_modified), df.format(destFile.getLastModified()));
        } else if (diff < 0) {
            setTextSafely(optionView.findViewById(R.id.source_last_modified), df.format(srcFile.getLastModified()));
            setTextSafely(optionView.findViewById(R.id.dest_last_modified), df.format(destFile.getLastModified()) + "("
                    + mContext.getString(R.string.fileobject_newer) + ")");
        } else {
            setTextSafely(optionView.findViewById(R.id.source_last_modified), df.format(srcFile.getLastModified()));
            setTextSafely(optionView.findViewById(R.id.dest_last_modified), df.format(srcFile.getLastModified()));
        }
    }

    /**
     * Writes into the layout's own message view instead of using BaseDialog's message handling.
     */
    @Override
    public void setMessage(CharSequence message) {
        setTextSafely(optionView.findViewById(R.id.message), message.toString());
    }

    /**
     * Reports to the listener before closing, using the stored action or ACTION_NONE when no
     * button set actionChosen.
     */
    @Override
    public void dismiss() {
        if (!actionChosen) {
            selectedAction = ACTION_NONE;
        }

        listener.onActionChosen(selectedAction, applyToAllBox.isChecked());

        super.dismiss();
    }

    /**
     * Sets the text only when the view exists and is a TextView; otherwise nothing happens.
     */
    public static void setTextSafely(View view, String text) {
        if (view == null) return;

        if (view instanceof  TextView) {
            ((TextView)view).setText(text);
        }
    }
}
