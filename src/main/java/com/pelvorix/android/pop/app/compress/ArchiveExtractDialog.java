/*
 * Shows an "extract to" dialog for one archive and turns the chosen destination into an
 * extraction. The constructor builds the whole dialog at once. Radio buttons choose between the
 * archive's own folder, a folder named after the archive, and a typed or browsed path, and a
 * charset button sits beside them. Confirming checks the path and makes sure the directory exists.
 * It then starts a CompressTask, hands an ExtractRequest to a listener or to ExtractLauncher, or,
 * when askMore is set, stores ExtractOptions and reports them through the callback once the dialog
 * closes.
 */
package com.pelvorix.android.pop.app.compress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.CharsetPicker;
import com.pelvorix.android.util.CharsetUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.ExtractLauncher;
import com.pelvorix.android.widget.DirChooserDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFileSystem;
import com.pelvorix.fs.impl.local.SdCardAccess;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.List;

public class ArchiveExtractDialog {
    private File archiveFile;
    private String archivePath;
    private boolean askMore;
    /**
     * Receives the chosen options only on the askMore path, and only after the dialog has been
     * dismissed.
     */
    private ExtractCallback callback;
    /**
     * Encoding for archive entry names; when null, buildDialog replaces it with the first default
     * charset, so later comparisons never see null.
     */
    private String charset = null;
    private View.OnClickListener clickListener;
    private BaseDialog dialog;
    private Context context;
    private EditText filenameEdit;
    /**
     * Entry names passed unchanged to CompressTask or to ExtractRequest.
     */
    private List<String> items;
    private ExtractListener listener;
    /**
     * Filled only on the askMore path, just before the dialog closes.
     */
    private ExtractOptions options;
    private String outputPath;
    private EditText passwordEdit;
    // 1: current folder, 2: folder named after the archive, 3: path entered by the user
    private int pathType;
    /**
     * Set only after a confirmed askMore choice; dismissDialog reads it to decide whether the
     * callback runs.
     */
    private boolean resultReady;
    /**
     * When true and askMore is false, confirming starts a CompressTask right here instead of
     * building an ExtractRequest.
     */
    private boolean runDirectly = false;

    /**
     * Snapshot of the destination choice handed to the callback; askMore here is the checkbox
     * state, not the constructor flag.
     */
    public class ExtractOptions {
        public int pathType;
        public String outputPath;
        public boolean askMore;
    }

    public interface ExtractCallback {
        void onResult(ArchiveExtractDialog archiveExtractDialog, ExtractOptions extractOptions);
    }

    /**
     * Builds the dialog immediately, so archivePath must be non-null and show can be called right
     * after construction.
     */
    public ArchiveExtractDialog(Context context, boolean askMore, String archivePath, String charset, List<String> items, ExtractCallback callback) {
        this.context = context;
        this.askMore = askMore;
        this.archivePath = archivePath;
        this.charset = charset;
        this.items = items;
        this.callback = callback;
        this.resultReady = false;
        buildDialog();
    }

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    /**
     * Consulted only when askMore is false.
     */
    public void setRunDirectly(boolean runDirectly) {
        this.runDirectly = runDirectly;
    }

    /**
     * Wires every view and sets the starting state: pathType 2, with outputPath pointing at the
     * folder named after the archive.
     */
    private void buildDialog() {
        final View dialogView = WrappedLayoutInflater.wrap(this.context).inflate(R.layout.archive_extract_edit_dialog, null);
        this.dialog = new BaseDialog.Builder(this.context).setTitle(R.string.dialog_extract_to).setView(dialogView).setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Usage statistics only; they do not change what gets extracted.
                if (ArchiveExtractDialog.this.context instanceof FileExplorerActivity) {
                    FileExplorerActivity activity = (FileExplorerActivity) ArchiveExtractDialog.this.context;
                    if (PathUtils.isSdCardPath(activity.getCurrentPath())) {
                        EventReporter.getInstance().logValue("compress_lb", "sd_unzip");
                    }
                    if (PathUtils.isEncryptedPath(activity.getCurrentPath())) {
                        EncryptStatistics.logEncryptedUse(ArchiveExtractDialog.this.context);
                    }
                }
                // Only the typed path is read here; for types 1 and 2, outputPath was already set
                // by the radio listener or by the initial default.
                if (ArchiveExtractDialog.this.pathType == 3) {
                    ArchiveExtractDialog.this.outputPath = ArchiveExtractDialog.this.filenameEdit.getText().toString().trim();
                    if (ArchiveExtractDialog.this.outputPath.length() < 1) {
                        Toaster.showText(ArchiveExtractDialog.this.context.getText(R.string.msg_no_filename_input), 0);
                        // An empty entry puts the starting "/sdcard/" text back and stops the
                        // confirm handler here.
                        ArchiveExtractDialog.this.filenameEdit.setText("/sdcard/");
                        return;
                    } else if (!FormatUtils.isValidFileName(ArchiveExtractDialog.this.outputPath)) {
                        Toaster.showText(ArchiveExtractDialog.this.context.getString(R.string.msg_file_has_spec_char), 0);
                        return;
                    }
                }
                // All remaining work runs inside this Runnable, which is passed to SdCardAccess
                // together with outputPath.
                SdCardAccess.requestAccessThen("s1", ArchiveExtractDialog.this.context, ArchiveExtractDialog.this.outputPath, new Runnable() {
                    @Override
                    public void run() {
                        boolean bCreateSuccess = false;
                        try {
                            // An existing path counts as success; otherwise the directory is
                            // created, and a FileSystemException leaves the flag false so the
                            // error toast is shown.
                            bCreateSuccess = LocalFileSystem.exists(ArchiveExtractDialog.this.outputPath);
                            if (!bCreateSuccess) {
                                bCreateSuccess = new LocalFileSystem().createDirectory(ArchiveExtractDialog.this.outputPath);
                            }
                        } catch (FileSystemException e) {
                        }
                        if (!bCreateSuccess) {
                            // Extraction stops when the directory is missing and cannot be
                            // created.
                            Toaster.showText(ArchiveExtractDialog.this.context.getString(R.string.path_create_error) + ": " + ArchiveExtractDialog.this.outputPath, 0);
                            return;
                        }
                        String password = null;
                        // Without askMore, extraction starts from here; the password stays null
                        // when there is no password field.
                        if (!ArchiveExtractDialog.this.askMore) {
                            if (ArchiveExtractDialog.this.passwordEdit != null) {
                                password = ArchiveExtractDialog.this.passwordEdit.getText().toString();
                            }
                            if (ArchiveExtractDialog.this.runDirectly) {
                                CompressTask compressTask = new CompressTask(ArchiveExtractDialog.this.context, ArchiveExtractDialog.this.archivePath, ArchiveExtractDialog.this.charset, ArchiveExtractDialog.this.outputPath, password, ArchiveExtractDialog.this.items, true, false, ArchiveExtractDialog.this.pathType, null);
                                compressTask.start();
                                ArchiveExtractDialog.this.dismissDialog();
                                return;
                            }
                            // autoStart is always true for requests made by this dialog.
                            ExtractRequest request = new ExtractRequest();
                            request.archivePath = ArchiveExtractDialog.this.archivePath;
                            request.charset = ArchiveExtractDialog.this.charset;
                            request.entries = ArchiveExtractDialog.this.items;
                            request.autoStart = true;
                            request.outputPath = ArchiveExtractDialog.this.outputPath;
                            request.pathType = ArchiveExtractDialog.this.pathType;
                            request.password = password;
                            // When a listener is set, it takes the request in place of
                            // ExtractLauncher and is told onDone right after.
                            if (ArchiveExtractDialog.this.listener != null) {
                                ArchiveExtractDialog.this.listener.onRequest(request);
                                ArchiveExtractDialog.this.listener.onDone();
                            } else {
                                ExtractLauncher.launch(request);
                            }
                            if (ArchiveExtractDialog.this.context instanceof FileExplorerActivity) {
                                ((FileExplorerActivity) ArchiveExtractDialog.this.context).navigateTo("archive://");
                            }
                            ArchiveExtractDialog.this.dismissDialog();
                            return;
                        }
                        // askMore path: nothing is extracted here, and the choice is stored for
                        // the callback instead.
                        ArchiveExtractDialog.this.options = new ExtractOptions();
                        // The checkbox is read from the dialog view at confirm time.
                        ArchiveExtractDialog.this.options.askMore = ((CheckBox) dialogView.findViewById(R.id.cbxAskMore)).isChecked();
                        ArchiveExtractDialog.this.options.outputPath = ArchiveExtractDialog.this.outputPath;
                        ArchiveExtractDialog.this.options.pathType = ArchiveExtractDialog.this.pathType;
                        // Must be set before dismissDialog, which reads it to attach the callback.
                        ArchiveExtractDialog.this.resultReady = true;
                        ArchiveExtractDialog.this.dismissDialog();
                    }
                });
            }
        }).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArchiveExtractDialog.this.dismissDialog();
            }
        }).create();
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.toPathAssinged) {
                    // Stays null until confirm, which reads the typed text into it.
                    ArchiveExtractDialog.this.outputPath = null;
                    ArchiveExtractDialog.this.filenameEdit.setVisibility(0);
                    ArchiveExtractDialog.this.pathType = 3;
                } else if (view.getId() == R.id.toCurrentPath) {
                    // Example: archive /sdcard/a/b.zip gives /sdcard/a.
                    ArchiveExtractDialog.this.outputPath = ArchiveExtractDialog.this.archiveFile.getAbsoluteFile().getParentFile().getPath();
                    ArchiveExtractDialog.this.filenameEdit.setVisibility(8);
                    ArchiveExtractDialog.this.pathType = 1;
                } else if (view.getId() == R.id.toArchiveNameAsPath) {
                    String parentPath = ArchiveExtractDialog.this.archiveFile.getAbsoluteFile().getParentFile().getPath();
                    // Example: /sdcard/a/movie.part2.rar is cut to "movie." before PathUtils
                    // removes any extension, and the result is placed under /sdcard/a.
                    ArchiveExtractDialog.this.outputPath = parentPath + "/" + PathUtils.getNameWithoutExtension(ArchiveExtractDialog.this.stripPartSuffix(ArchiveExtractDialog.this.archiveFile.getName()));
                    ArchiveExtractDialog.this.filenameEdit.setVisibility(8);
                    ArchiveExtractDialog.this.pathType = 2;
                }
                // Checked separately from the radio ids, so the same listener also serves the
                // charset button.
                if (view.getId() == R.id.btnCharset) {
                    new CharsetPicker(ArchiveExtractDialog.this.context, ArchiveExtractDialog.this.charset, new CharsetPicker.Listener() {
                        @Override
                        public void onCharsetSelected(String charsetName, String label, int index) {
                            // charset is non-null here because buildDialog fills it before the
                            // dialog can be shown; picking the current charset changes nothing.
                            if (!ArchiveExtractDialog.this.charset.equals(charsetName)) {
                                ArchiveExtractDialog.this.charset = charsetName;
                                ((Button) dialogView.findViewById(R.id.btnCharset)).setText(label);
                            }
                        }
                    }).show();
                }
            }
        };
        // Must come before the label and the default outputPath below, since both read
        // archiveFile.
        this.archiveFile = new File(this.archivePath);
        RadioButton btnName = (RadioButton) dialogView.findViewById(R.id.toArchiveNameAsPath);
        // Strips the volume suffix for the label and the default path; a name like movie.part1.rar
        // is already reduced to "movie." by the inner call.
        String fileName = stripPartSuffix(stripPartSuffix(this.archiveFile.getName()));
        btnName.setText(PathUtils.getNameWithoutExtension(fileName) + "/");
        btnName.setOnClickListener(this.clickListener);
        ((RadioButton) dialogView.findViewById(R.id.toCurrentPath)).setOnClickListener(this.clickListener);
        ((RadioButton) dialogView.findViewById(R.id.toPathAssinged)).setOnClickListener(this.clickListener);
        ((RadioGroup) dialogView.findViewById(R.id.output_path_type)).setOnClickListener(this.clickListener);
        this.filenameEdit = (EditText) dialogView.findViewById(R.id.filename);
        // The typed-path field starts with "/sdcard/" and stays hidden until the third radio
        // option is chosen.
        this.filenameEdit.setText("/sdcard/");
        this.filenameEdit.setVisibility(8);
        // Tapping the field opens a directory chooser that starts at the field's current text.
        this.filenameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean showHidden = AppSettings.getInstance().isShowHidden();
                FileSystemEntryFilter filter = new FileSystemEntryFilter() {
                    @Override
                    public boolean accept(FileSystemEntry entry) {
                        // Entries whose names start with a dot are listed only when the
                        // hidden-files setting is on.
                        return !entry.getName().startsWith(".") || showHidden;
                    }
                };
                // Casts context to Activity, so this dialog must be built from an Activity for the
                // chooser to open.
                final DirChooserDialog chooser = new DirChooserDialog((Activity) ArchiveExtractDialog.this.context, ArchiveExtractDialog.this.filenameEdit.getText().toString(), filter, true, false);
                chooser.setNegativeButton(ArchiveExtractDialog.this.context.getString(R.string.confirm_cancel), (DialogInterface.OnClickListener) null);
                chooser.setTitle(ArchiveExtractDialog.this.context.getString(R.string.view_label_current_path));
                chooser.setPositiveButton(ArchiveExtractDialog.this.context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the field text changes here; outputPath picks it up on confirm.
                        ArchiveExtractDialog.this.filenameEdit.setText(chooser.getSelection().getFullPath());
                        chooser.dismiss();
                    }
                });
                chooser.show();
            }
        });
        if (this.charset == null) {
            this.charset = CharsetUtils.defaults[0];
        }
        Button btnCharset = (Button) dialogView.findViewById(R.id.btnCharset);
        btnCharset.setOnClickListener(this.clickListener);
        // The button label shows the display name of the current charset.
        btnCharset.setText(CharsetPicker.displayName(this.context, CharsetPicker.labelFor(this.charset)));
        // The default choice is the archive-named folder, computed from the same stripped name
        // used for the label.
        this.pathType = 2;
        this.outputPath = this.archiveFile.getAbsoluteFile().getParentFile().getPath() + "/" + PathUtils.getNameWithoutExtension(fileName);
    }

    // Drops the "partN.rar" suffix of multi-volume RAR archive names
    private String stripPartSuffix(String fileName) {
        // Example: "movie.part1.rar" matches and becomes "movie."; "part1.rar" also matches, but i
        // is 0, so the name stays whole.
        if (fileName.matches(".*part[0-9]+\\.rar")) {
            int i = fileName.lastIndexOf("part");
            if (i > 0) {
                fileName = fileName.substring(0, i);
            }
        }
        return fileName;
    }

    public void show() {
        this.dialog.show();
    }

    public void dismissDialog() {
        // The callback is attached only when a result is ready, so cancel and both
        // direct-extraction paths close without calling it.
        if (this.resultReady) {
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ArchiveExtractDialog.this.callback.onResult(ArchiveExtractDialog.this, ArchiveExtractDialog.this.options);
                }
            });
        }
        this.dialog.dismiss();
    }
}
