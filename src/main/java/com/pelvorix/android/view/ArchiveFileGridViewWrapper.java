/*
 * Shows an archive's contents as a browsable file page and opens single entries on demand.
 * browseTo and setOnLoadListener start a worker thread that calls openArchive, which either asks
 * for a password or starts OpenArchiveTask; that task opens and loads the archive, sets
 * currentFile to its root and posts message 0 so uiHandler calls refresh, which lists
 * currentFile's children as LocalArchiveFile items. Clicking a file hands the archive and
 * uiHandler to ExtractTask; message 1 carries an extracted path, which is cached in extractedFiles
 * and opened. cleanupExtracted deletes extracted and temporary files and closes the archive unless
 * keepOpen is set while a CompressTask runs.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;

import app.analysis.Archive;
import app.analysis.ArchiveEngines;
import app.analysis.ArchiveFactory;
import app.analysis.DirectoryState;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.app.IntentHelper;
import com.pelvorix.android.pop.app.compress.ArchiveExtractDialog;
import com.pelvorix.android.pop.app.compress.CompressListener;
import com.pelvorix.android.pop.app.compress.CompressTask;
import com.pelvorix.android.pop.app.compress.ExtractTask;
import com.pelvorix.android.pop.app.compress.PasswordDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.CharsetUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.widget.WidgetBase;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.compress.LocalArchiveFile;
import com.pelvorix.fs.util.FormatUtils;
import com.pelvorix.io.archive.sevenzip.SevenZipLoader;
import com.pelvorix.io.archive.sevenzip.archive.SevenZipArchive;
import com.pelvorix.io.model.ArchiveEntryFile;
import com.file.android.filemanaget.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveFileGridViewWrapper extends BaseViewPage {
    /**
     * Taken from the dialog's pathType: 3 means the user's own folder, 1 means the archive's
     * parent folder, and any other value means a folder named after the archive beside it.
     */
    private int outputMode;
    private String outputPath;
    /**
     * The archive directory or entry now shown; a path of "/" marks the archive root, where goUp
     * stops. Stays null until a load succeeds, and reload does nothing while it is null.
     */
    private File currentFile;
    private ExtractTask extractTask;
    private PasswordDialog passwordDialog;
    private OnArchiveLoadedListener loadListener;
    protected String password;
    private Archive archive;
    /**
     * The page path given to browseTo; PathUtils.getArchiveFilePath pulls the archive file's own
     * path out of it for every open, compress and cleanup.
     */
    public String archivePath;
    /**
     * Copied from options.askMore; once true, later startCompress calls reuse the stored
     * outputMode and outputPath without showing the dialog again.
     */
    private boolean optionsConfirmed;
    /**
     * Maps an entry path to the file it was extracted to, so clicking the same entry again opens
     * the copy without extracting. cleanupExtracted deletes the files and empties the map.
     */
    private Map<String, File> extractedFiles;
    /**
     * The entry whose extraction was last started; it is the key under which message 1's file is
     * stored.
     */
    private String currentEntryPath;
    public String encoding;
    private WidgetBase loadingView;
    /**
     * Cleared on every reload because positions refer to the previous list.
     */
    private SparseBooleanArray selectedPositions;
    /**
     * True from a CompressTask's onStart until its onFinish; while set, cleanupExtracted leaves
     * the archive open and onFinish closes it later if the page has been closed.
     */
    protected boolean keepOpen;
    /**
     * The latest open task; it is cancelled before any new open starts so that a superseded task
     * cannot overwrite the archive.
     */
    private OpenArchiveTask openThread;
    /**
     * Message 0 refreshes the list, 1 carries an extracted file's path, and 2 carries an error
     * text to show.
     */
    private Handler uiHandler;

    /**
     * Worker thread that opens and loads the archive. After each blocking step it checks cancelled
     * so that a superseded task drops its result instead of replacing the page's state.
     */
    class OpenArchiveTask extends Thread {
        boolean cancelled = false;

        OpenArchiveTask() {
        }

        @Override
        public void run() {
            // The first attempt names no engine; the error handling below retries with
            // ArchiveEngines.SEVEN_ZIP.
            extractArchive(PathUtils.getArchiveFilePath(ArchiveFileGridViewWrapper.this.archivePath), null);
        }

        /**
         * Opens the archive with the given engine, applies any stored password, loads it and shows
         * the root. On some failure messages it calls itself again with the 7-Zip engine;
         * otherwise it turns the failure into a readable message for uiHandler.
         */
        private void extractArchive(String path, String vendor) {
            String msg;
            try {
                Archive opened = ArchiveFactory.openWithEngine(path, ArchiveFileGridViewWrapper.this.encoding, true, vendor);
                // If a newer open cancelled this one while the archive was opening, the new handle
                // is closed here and the field is left untouched.
                if (this.cancelled) {
                    opened.close();
                    return;
                }
                ArchiveFileGridViewWrapper.this.archive = opened;
                // Runs after the field is set because clearTempDir names its directory from
                // archive.getFilePath().
                ArchiveFileGridViewWrapper.this.clearTempDir();
                if (!this.cancelled) {
                    // A password accepted in openArchive's dialog is applied before load so that
                    // encrypted entry lists can be read.
                    if (ArchiveFileGridViewWrapper.this.password != null) {
                        ArchiveFileGridViewWrapper.this.archive.setPassword(ArchiveFileGridViewWrapper.this.password);
                    }
                    ArchiveFileGridViewWrapper.this.archive.load();
                    if (!this.cancelled) {
                        ArchiveFileGridViewWrapper.this.currentFile = ArchiveFileGridViewWrapper.this.archive.getRoot();
                        if (!this.cancelled) {
                            // Message 0 makes uiHandler call refresh on its own thread, which
                            // lists the root.
                            ArchiveFileGridViewWrapper.this.uiHandler.sendEmptyMessage(0);
                        }
                    }
                }
            } catch (Throwable e) {
                // Throwable is caught so that errors are reported too, not only exceptions; the
                // finally block still notifies listeners.
                AppLog.error("ArchiveFileGridViewWrapper", "Failed to open the archive file: " + path, e);
                if (!this.cancelled) {
                    String errMsg = e.getMessage();
                    if (errMsg != null) {
                        // Unsupported encryption algorithm: when the native 7-Zip library is
                        // present the open is repeated with that engine and this attempt ends
                        // here.
                        if (errMsg.contains("NOT_SUPPORTED_ENC_ALG")) {
                            if (SevenZipLoader.isAvailable(null, SevenZipLoader.DEFAULT_LIBRARY)) {
                                extractArchive(path, ArchiveEngines.SEVEN_ZIP);
                                return;
                            }
                            // Only the marker is replaced with the localized text; the rest of the
                            // engine's message is kept.
                            msg = errMsg.replaceAll("NOT_SUPPORTED_ENC_ALG", ArchiveFileGridViewWrapper.this.getString(R.string.msg_not_supported_crypto_alg));
                        } else if (errMsg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                            msg = errMsg.replaceAll("NOT_SUPPORTED_ENC_ALG", ArchiveFileGridViewWrapper.this.getString(R.string.msg_not_supported_crypto_alg_strength));
                        } else {
                            // These three cases replace the whole message rather than only a
                            // marker.
                            if (errMsg.contains("not a WinZip AES")) {
                                if (SevenZipLoader.isAvailable(null, SevenZipLoader.DEFAULT_LIBRARY)) {
                                    extractArchive(path, ArchiveEngines.SEVEN_ZIP);
                                    return;
                                }
                                errMsg = ArchiveFileGridViewWrapper.this.getString(R.string.msg_not_supported_crypto_alg);
                            } else if (errMsg.contains("rarEncryptedException")) {
                                if (SevenZipLoader.isAvailable(null, SevenZipLoader.DEFAULT_LIBRARY)) {
                                    if (ArchiveFileGridViewWrapper.this.openArchive(path)) {
                                        return;
                                    } else {
                                        extractArchive(path, ArchiveEngines.SEVEN_ZIP);
                                        return;
                                    }
                                }
                                errMsg = ArchiveFileGridViewWrapper.this.getString(R.string.msg_not_supported_crypto_alg);
                            } else if (errMsg.contains("Permission denied")) {
                                // Paths that PathUtils.isPrivatePath accepts keep the engine's raw
                                // permission text.
                                if (!PathUtils.isPrivatePath(path)) {
                                    errMsg = ArchiveFileGridViewWrapper.this.getString(R.string.permission_denied_compress_decompress);
                                }
                            }
                            msg = errMsg;
                        }
                    } else {
                        // With no message, msg stays null and the concatenation below gives text
                        // such as "null: /sdcard/a.zip".
                        msg = errMsg;
                    }
                    msg = msg + ": " + path;
                    // Message 2 shows a toast and hides the loading view.
                    ArchiveFileGridViewWrapper.this.uiHandler.sendMessage(ArchiveFileGridViewWrapper.this.uiHandler.obtainMessage(2, msg));
                }
            } finally {
                // Always notify listeners once loading ends, whatever the outcome
                ArchiveFileGridViewWrapper.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the base class handler for success, failure and cancellation
                        // alike, and passes true to onPageLoaded in every case.
                        if (ArchiveFileGridViewWrapper.this.loadListener != null) {
                            ArchiveFileGridViewWrapper.this.loadListener.onLoaded(ArchiveFileGridViewWrapper.this);
                        }
                        if (ArchiveFileGridViewWrapper.this.pageCallback != null) {
                            ArchiveFileGridViewWrapper.this.pageCallback.onPageLoaded(ArchiveFileGridViewWrapper.this, true);
                        }
                    }
                });
            }
        }

        /**
         * Only raises the flag; the thread is not interrupted, so a blocking open or load finishes
         * and its result is discarded at the next check.
         */
        protected void cancel() {
            this.cancelled = true;
        }
    }

    /**
     * Called on the page's handler each time an open attempt ends, whether or not it succeeded.
     */
    public interface OnArchiveLoadedListener {
        void onLoaded(ArchiveFileGridViewWrapper archiveFileGridViewWrapper);
    }

    /**
     * Returns true when it took charge of opening: a zip file, or a .rar that 7-Zip reports as
     * encrypted. It then either starts OpenArchiveTask or asks for a password first. It returns
     * false when the probe open throws IOException, so the caller's task reports the error. A
     * false return leaves the caller to start the task.
     */
    private boolean openArchive(String path) {
        // && stops the check early, so 7-Zip only probes files whose names end in .rar; zip files
        // are recognised by FileTypeUtils alone.
        if (FileTypeUtils.isZipFile(path) || (path.toLowerCase().endsWith(".rar") && new SevenZipArchive(path, "AUTO", null).isEncrypted())) {
            try {
                // The probe archive is kept only to test passwords in the dialog; OpenArchiveTask
                // opens its own instance afterwards.
                final Archive archive = ArchiveFactory.open(path, this.encoding, true);
                if (archive.isEncrypted()) {
                    // openArchive runs on a worker thread, so the dialog is built and shown
                    // through StringUtils.runOnUiThread.
                    StringUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final PasswordDialog dialog = new PasswordDialog(ArchiveFileGridViewWrapper.this.context, false, true);
                            dialog.setButton(-1, ArchiveFileGridViewWrapper.this.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    String pw = dialog.getPassword();
                                    // A password is stored and the task started only after the
                                    // probe archive accepts it; otherwise a wrong-password toast
                                    // is shown.
                                    if (archive.checkPassword(pw)) {
                                        ArchiveFileGridViewWrapper.this.password = pw;
                                        dialog.dismiss();
                                        ArchiveFileGridViewWrapper.this.openThread = ArchiveFileGridViewWrapper.this.new OpenArchiveTask();
                                        ArchiveFileGridViewWrapper.this.openThread.start();
                                        return;
                                    }
                                    Toaster.showResource(ArchiveFileGridViewWrapper.this.context, R.string.msg_wrong_password, 1);
                                }
                            });
                            dialog.setButton(-2, ArchiveFileGridViewWrapper.this.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    dialog.dismiss();
                                    // Cancelling the password closes this whole page, because
                                    // nothing can be listed without it.
                                    FileExplorerActivity.getInstance().closePage(ArchiveFileGridViewWrapper.this);
                                }
                            });
                            dialog.show();
                        }
                    });
                } else {
                    this.openThread = new OpenArchiveTask();
                    this.openThread.start();
                }
            } catch (IOException e) {
                // Returning false makes the caller start OpenArchiveTask, whose error handling
                // reports the failure.
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void browseTo(String path, TypedMap state) {
        // A first path, or a path under a different archive root, means a full reopen; otherwise
        // the path is a move inside the archive that is already loaded.
        if (this.currentPath == null || !PathUtils.getArchiveRoot(this.currentPath).equals(PathUtils.getArchiveRoot(path))) {
            // Dropped because an ExtractTask is bound to the archive it was built with; the next
            // click builds one for the new archive.
            if (this.extractTask != null) {
                this.extractTask = null;
            }
            this.archivePath = path;
            this.currentPath = path;
            if (this.pathListener != null) {
                this.pathListener.onPathChanged(getCurrentPath(), true);
            }
            showLoadingText(getString(R.string.wait_loading_file));
            if (this.openThread != null) {
                this.openThread.cancel();
            }
            // Deletes the old archive's extracted copies and closes it, unless a compress task
            // still holds it open.
            if (this.archive != null) {
                cleanupExtracted();
            }
            final String a = PathUtils.getArchiveFilePath(this.archivePath);
            // openArchive may do a blocking probe open, so it runs off the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!ArchiveFileGridViewWrapper.this.openArchive(a)) {
                        ArchiveFileGridViewWrapper.this.openThread = ArchiveFileGridViewWrapper.this.new OpenArchiveTask();
                        ArchiveFileGridViewWrapper.this.openThread.start();
                    }
                }
            }).start();
            return;
        }
        this.currentPath = path;
        try {
            // The archive root maps to the entry path "/"; other paths are reduced to their part
            // inside the archive.
            if (PathUtils.isArchiveRoot(path)) {
                path = "/";
            } else {
                path = PathUtils.getEntryPath(path);
            }
            // While the archive is still loading, only currentPath changes; the list comes later
            // through message 0.
            if (this.archive == null) {
                return;
            }
            File newFile = this.archive.getEntry(path);
            // An unknown entry keeps the current folder, which is then refreshed again.
            if (newFile != null) {
                this.currentFile = newFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        refresh();
        if (this.pathListener != null) {
            this.pathListener.onPathChanged(getCurrentPath(), true);
        }
    }

    /**
     * Starts with no archive; browseTo or setOnLoadListener must be called to open one.
     */
    public ArchiveFileGridViewWrapper(Activity c, DirectoryState state, PageConfig config) {
        super(c, state, config, false);
        this.archive = null;
        this.archivePath = null;
        this.loadingView = null;
        this.selectedPositions = new SparseBooleanArray();
        this.keepOpen = false;
        this.openThread = null;
        this.optionsConfirmed = false;
        // Starts empty with room for ten extracted entries.
        this.extractedFiles = new HashMap<>(10);
        this.currentEntryPath = "";
        // The default encoding is the first entry of CharsetUtils.defaults. It is passed to the
        // archive engines for decoding entry names.
        this.encoding = CharsetUtils.defaults[0];
        // Routes grid clicks to onItemClick with the entry at that position.
        setOnItemClickListener(new FeaturedGridViewWrapper.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                ArchiveFileGridViewWrapper.this.onItemClick(ArchiveFileGridViewWrapper.this.getItem(position), view, position);
            }
        });
        // A Handler built with no Looper binds to the constructing thread's Looper, so the page
        // must be constructed on a thread that has one, normally the main thread.
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (1 == msg.what) {
                        if (ArchiveFileGridViewWrapper.this.extractTask != null) {
                            ArchiveFileGridViewWrapper.this.extractTask.dismiss();
                        }
                        // The file is stored under currentEntryPath, the entry whose extraction
                        // was started last.
                        ArchiveFileGridViewWrapper.this.extractedFiles.put(ArchiveFileGridViewWrapper.this.currentEntryPath, new File(msg.obj.toString()));
                        ArchiveFileGridViewWrapper.this.openFile(msg.obj.toString());
                    } else if (2 == msg.what) {
                        Toaster.showText(ArchiveFileGridViewWrapper.this.context, msg.obj.toString(), 0);
                        ArchiveFileGridViewWrapper.this.hideLoading();
                    } else if (msg.what == 0) {
                        ArchiveFileGridViewWrapper.this.refresh();
                    }
                } catch (NullPointerException e) {
                }
            }
        };
        this.loadingView = new WidgetBase(this.context) {
        };
    }

    /**
     * Expects a loaded archive. It sets currentPath to the entry's absolute path rather than the
     * archivePath*entry form that reload builds, and it does not refresh the list.
     */
    public void selectFile(String path) {
        try {
            File newFile = this.archive.getEntry(path);
            if (newFile != null) {
                this.currentFile = newFile;
                this.currentPath = newFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering the listener also starts a fresh open of archivePath, exactly like browseTo's
     * reopen branch, so archivePath must already be set.
     */
    public void setOnLoadListener(OnArchiveLoadedListener listener) {
        this.loadListener = listener;
        showLoadingText(getString(R.string.wait_loading_file));
        if (this.openThread != null) {
            this.openThread.cancel();
        }
        if (this.archive != null) {
            cleanupExtracted();
        }
        final String a = PathUtils.getArchiveFilePath(this.archivePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!ArchiveFileGridViewWrapper.this.openArchive(a)) {
                    ArchiveFileGridViewWrapper.this.openThread = ArchiveFileGridViewWrapper.this.new OpenArchiveTask();
                    ArchiveFileGridViewWrapper.this.openThread.start();
                }
            }
        }).start();
    }

    private void openFile(String path) {
        try {
            // A local file of unknown type (file type -1) goes to FileCopyHelper.openUnknownFile
            // and gets no intent.
            if (PathUtils.isLocalPath(path) && FileTypeUtils.getFileType(path) == -1) {
                Activity act = getActivity();
                if (act != null) {
                    FileCopyHelper.openUnknownFile(act, path);
                    return;
                }
                return;
            }
            Intent intent = IntentHelper.buildOpenIntent(this.context, path);
            if (intent == null) {
                Toaster.showText(this.context, getText(R.string.app_type_error), 0);
            } else if (FileTypeUtils.isDirectOpenType(path)) {
                startActivitySafely(intent);
            } else {
                intent.setComponent(null);
                Activity c = getActivity();
                if (c != null) {
                    FileCopyHelper.openWithIntent(c, intent, path);
                }
            }
        } catch (Exception e) {
            // A missing handler app gets the same message as a null intent; any other failure
            // shows its exception text.
            if (e instanceof ActivityNotFoundException) {
                Toaster.showText(this.context, getText(R.string.app_type_error), 0);
            } else {
                Toaster.showText(this.context, getText(R.string.msg_operation_exception) + ":" + e.getMessage(), 0);
            }
        }
    }

    @Override
    public FileSystemEntry getParentFolder() {
        // Moves up just as goUp does, so calling it changes the page; at the root it returns null
        // and nothing changes.
        if (this.currentFile == null || "/".equals(this.currentFile.getPath())) {
            return null;
        }
        return goUp();
    }

    @Override
    public FileSystemEntry goUp() {
        if (this.currentFile == null || "/".equals(this.currentFile.getPath())) {
            return null;
        }
        // Refreshes and notifies with the parent folder, then returns that folder wrapped as an
        // entry.
        this.currentFile = this.currentFile.getParentFile();
        refresh();
        if (this.pathListener != null) {
            this.pathListener.onPathChanged(getCurrentPath(), true);
        }
        return new LocalArchiveFile(this.currentFile);
    }

    @Override
    public void refresh() {
        reload(false);
    }

    @Override
    public void reload(boolean refreshList) {
        // Does nothing before the first successful load, because currentFile is still null then.
        if (this.currentFile != null) {
            if (this.currentFile == null || "/".equals(this.currentFile.getPath())) {
                this.currentPath = this.archivePath;
            } else {
                this.currentPath = this.archivePath + "*" + this.currentFile.getPath();
            }
            this.selectedPositions.clear();
            this.fileList.clear();
            File[] files = this.currentFile.listFiles();
            List<FileSystemEntry> entries = new ArrayList<>();
            for (File file : files) {
                entries.add(new LocalArchiveFile(file));
            }
            showList(entries);
            hideLoading();
        }
    }

    @Override
    public boolean isListVisible() {
        // 0 is View.VISIBLE.
        return this.contentView.getVisibility() == 0;
    }

    protected void showList(List<FileSystemEntry> entries) {
        hideLoading();
        setFileList(entries);
        // The empty message depends on the path: special and Bluetooth paths have their own texts,
        // and otherwise it tells an empty folder apart from unmounted external storage.
        if (this.fileList.size() == 0) {
            if (PathUtils.isSpecialPath(getCurrentPath())) {
                if (PathUtils.isBluetoothPath(getCurrentPath())) {
                    showEmptyMessage(R.string.list_empty_bt);
                } else {
                    showEmptyMessage(R.string.list_empty);
                }
            } else if ("mounted".equals(Environment.getExternalStorageState())) {
                showEmptyMessage(R.string.folder_empty);
            } else {
                showEmptyMessage(R.string.sdcard_unmounted);
            }
        } else {
            updateItems(this.fileList);
        }
    }

    @Override
    public String getCurrentPath() {
        return this.currentPath;
    }

    /**
     * Folders open in place, nested archives are refused, a file already extracted opens its
     * cached copy, and any other file is extracted through ExtractTask, asking for a password when
     * needed.
     */
    protected void onItemClick(FileSystemEntry fileObj, View v, int position) {
        File file = ((LocalArchiveFile) fileObj).getFile();
        String entryPath = file.getPath();
        if (file.isDirectory()) {
            this.currentFile = file;
            refresh();
            if (this.pathListener != null) {
                this.pathListener.onPathChanged(getCurrentPath(), true);
            }
        } else if (FileTypeUtils.isArchiveFile(file.getName())) {
            Toaster.showText(this.context, getText(R.string.msg_can_not_open_nested_zip), 0);
        } else {
            File file2 = this.extractedFiles.get(entryPath);
            if (file2 == null) {
                this.currentEntryPath = entryPath;
                // One ExtractTask is reused for each click on the current archive; browseTo clears
                // it when a different archive is opened.
                if (this.extractTask == null) {
                    this.extractTask = new ExtractTask(this, this.context, this.uiHandler, this.archive);
                }
                ArchiveEntryFile archiveEntryFile = (ArchiveEntryFile) file;
                this.extractTask.setEntryPath(this.currentEntryPath);
                this.extractTask.setEntry(archiveEntryFile);
                // A password already accepted while opening the archive is reused, so no dialog is
                // shown.
                if (this.password != null) {
                    this.extractTask.setPassword(this.password);
                    if (StringUtils.isContextValid(this.context)) {
                        this.extractTask.show();
                        return;
                    }
                    return;
                }
                // The dialog is built once; its OK button hands the typed password to the
                // ExtractTask only and does not change the password field.
                if (this.passwordDialog == null) {
                    this.passwordDialog = new PasswordDialog(this.context, false, true);
                    this.passwordDialog.setButton(-1, getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArchiveFileGridViewWrapper.this.extractTask.setPassword(ArchiveFileGridViewWrapper.this.passwordDialog.getPassword());
                            if (StringUtils.isContextValid(ArchiveFileGridViewWrapper.this.context)) {
                                ArchiveFileGridViewWrapper.this.extractTask.show();
                            }
                            ArchiveFileGridViewWrapper.this.passwordDialog.dismiss();
                        }
                    });
                    this.passwordDialog.setButton(-2, getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArchiveFileGridViewWrapper.this.passwordDialog.dismiss();
                        }
                    });
                }
                if (archiveEntryFile.isEncrypted()) {
                    // An encrypted entry asks for a password when the task says it needs one or
                    // the dialog holds none; otherwise it extracts with the password already set.
                    if (this.extractTask.needsPassword() || !this.passwordDialog.hasPassword()) {
                        this.passwordDialog.show();
                    } else if (StringUtils.isContextValid(this.context)) {
                        this.extractTask.show();
                    }
                } else if (StringUtils.isContextValid(this.context)) {
                    this.extractTask.show();
                }
            } else {
                openFile(file2.getAbsolutePath());
            }
        }
    }

    private void clearTempDir() {
        if (this.archive != null) {
            // The directory sits under AppPaths.TEMP_PATH and is named from the archive's file
            // name through PathUtils.toCacheName; nothing is deleted when no archive is set.
            FormatUtils.deleteRecursively(new File(AppPaths.TEMP_PATH + "/" + PathUtils.toCacheName(PathUtils.getFileName(this.archive.getFilePath()))));
        }
    }

    public void startCompress(List<FileSystemEntry> files, final boolean isMove) {
        clearSelection();
        final String archiveName = PathUtils.getArchiveFilePath(this.archivePath);
        if (this.optionsConfirmed) {
            doCompress(files, isMove);
        } else {
            new ArchiveExtractDialog(this.context, true, archiveName, this.encoding, null, new ArchiveExtractDialog.ExtractCallback() {
                @Override
                public void onResult(ArchiveExtractDialog dialog, ArchiveExtractDialog.ExtractOptions options) {
                    // A null options value means the dialog was cancelled, and nothing is
                    // compressed.
                    if (options != null) {
                        File archiveFile = new File(archiveName);
                        ArchiveFileGridViewWrapper.this.optionsConfirmed = options.askMore;
                        ArchiveFileGridViewWrapper.this.outputMode = options.pathType;
                        // With archiveName "/sdcard/a.zip", mode 1 writes to "/sdcard", mode 3 to
                        // the chosen folder, and other modes to "/sdcard/" plus the archive's name
                        // without its extension.
                        if (3 == ArchiveFileGridViewWrapper.this.outputMode) {
                            ArchiveFileGridViewWrapper.this.outputPath = options.outputPath;
                        } else if (1 == ArchiveFileGridViewWrapper.this.outputMode) {
                            ArchiveFileGridViewWrapper.this.outputPath = archiveFile.getParent();
                        } else {
                            ArchiveFileGridViewWrapper.this.outputPath = archiveFile.getParent() + "/" + PathUtils.getNameWithoutExtension(archiveName);
                        }
                        ArchiveFileGridViewWrapper.this.doCompress(files, isMove);
                    }
                }
            }).show();
        }
    }

    private void doCompress(List<FileSystemEntry> files, boolean isMove) {
        String archiveName = PathUtils.getArchiveFilePath(this.archivePath);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            entries.add(files.get(i).getAbsolutePath());
        }
        // Entries are passed as absolute paths, along with the archive's encoding and any password
        // already accepted for it.
        CompressTask task = new CompressTask(this, this.context, archiveName, this.encoding, this.outputPath, this.password == null ? null : this.password, entries, isMove, true, this.outputMode, null);
        task.setListener(new CompressListener() {
            @Override
            public void onStart() {
                ArchiveFileGridViewWrapper.this.keepOpen = true;
            }

            @Override
            public void onFinish() {
                ArchiveFileGridViewWrapper.this.keepOpen = false;
                // If the page was closed while compressing, cleanupExtracted skipped closing the
                // archive, so it is closed here.
                if (ArchiveFileGridViewWrapper.this.isClosed()) {
                    ArchiveFileGridViewWrapper.this.closeArchive();
                }
            }
        });
        task.execute();
    }

    @Override
    public void onDestroy() {
        // Runs before the base class teardown so that temporary files and the archive are released
        // first.
        cleanupExtracted();
        super.onDestroy();
    }

    private void cleanupExtracted() {
        for (File file : this.extractedFiles.values()) {
            if (file.exists()) {
                file.delete();
            }
        }
        this.extractedFiles.clear();
        clearTempDir();
        // The isTmpFile extra marks an archive that was copied only to be opened here; the copy
        // and then its folder are deleted, and the folder delete succeeds only if the folder is
        // then empty.
        boolean isCopyDecompress = false;
        Activity act = getActivity();
        if (act != null) {
            isCopyDecompress = act.getIntent().getBooleanExtra("isTmpFile", false);
        }
        if (isCopyDecompress) {
            String file2 = PathUtils.getArchiveFilePath(this.archivePath);
            if (file2 != null) {
                File cacheFile = new File(file2);
                cacheFile.delete();
                cacheFile.getParentFile().delete();
            } else {
                // With no archive path, the method returns here and the archive is not closed.
                return;
            }
        }
        if (!this.keepOpen) {
            closeArchive();
        }
    }

    /**
     * Stops, releases and closes the archive, but the field still holds the closed archive
     * afterwards.
     */
    protected void closeArchive() {
        if (this.archive != null) {
            this.archive.stop();
            this.archive.release();
            try {
                this.archive.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public File getFile() {
        return this.currentFile;
    }

    /**
     * Null until an OpenArchiveTask assigns an opened archive.
     */
    public Archive getArchive() {
        return this.archive;
    }
}
