/*
 * Builds a folder browser in code: a path label sits over a fixed-height list, and row 0 of the
 * list always steps up while the other rows map by index to the entries field. Every move goes
 * through browseTo. It asks FileSystemManager for the folder and its filtered listing, and only
 * after both succeed does it replace the current folder, the entries, the adapter and the label. A
 * failed lookup therefore leaves the dialog unchanged. Taps go through onEntryClicked, where
 * showFiles and foldersOnly decide whether files appear and whether tapping one records it.
 * Callers read the result through getCurrentPath or getSelection.
 */
package com.pelvorix.android.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a folder (or, when files are shown and selectable, a file): the path of the folder shown
 * on top, a ".." row to go up, then its entries that pass the filter. A tap on a folder enters
 * it; a tap on a file selects it and tells the file listener. The confirm button's listener reads
 * the choice with getCurrentPath / getSelection.
 */
public class DirChooserDialog extends BaseDialog {
    private final Activity activity;
    private final FileSystemEntryFilter filter;
    private final TextView pathView;
    private final ListView listView;
    /**
     * Entries of the folder shown, in listing order; list row n shows entries.get(n - 1) because
     * row 0 is the up row.
     */
    private final List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
    /**
     * Null until the first browseTo succeeds, and the getters return null until then.
     */
    private FileSystemEntry currentEntry;
    /**
     * The file last tapped in this folder; each successful browseTo clears it, so a pick never
     * outlives its folder.
     */
    private FileSystemEntry selectedFile;
    private boolean showFiles = true;
    private boolean foldersOnly = true;
    private boolean multiSelect;
    /**
     * Only -2 changes behaviour, in onEntryClicked; the five-argument constructor passes -1.
     */
    private int mode;
    private BaseFileGridViewWrapper.OnFileSelectedListener fileSelectedListener;

    public DirChooserDialog(Activity activity, String path, FileSystemEntryFilter filter, int mode) {
        super(activity);
        this.activity = activity;
        this.filter = filter;
        this.mode = mode;
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(activity);
        // 8 dp in pixels: at density 2, pad is 16, giving 32 px left and right and 16 px top and
        // bottom.
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        pathView.setPadding(pad * 2, pad, pad * 2, pad);
        body.addView(pathView);
        listView = new ListView(activity);
        // A fixed 360 dp height keeps the dialog the same size however many entries the folder
        // holds.
        body.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (360 * activity.getResources().getDisplayMetrics().density)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(position);
            }
        });
        setContentView(body);
        // The first folder is listed last, once pathView and listView exist, because browseTo
        // writes to both.
        browseTo(path);
    }

    /**
     * selectFolder: the current folder is the choice (files cannot be picked); showFiles: files
     * are listed as well.
     */
    public DirChooserDialog(Activity activity, String path, FileSystemEntryFilter filter, boolean selectFolder,
                            boolean showFiles) {
        // -1 is not -2, so this chooser may go up past the storage root.
        this(activity, path, filter, -1);
        setFoldersOnly(selectFolder);
        // Runs after this() has listed the start folder; since showFiles starts true, passing
        // false relists the folder without files.
        setShowFiles(showFiles);
    }

    private void onEntryClicked(int position) {
        // Row 0 is the ".." row that browseTo always puts first.
        if (position == 0) {
            // Mode -2 keeps the chooser on the storage it started on.
            boolean atStorageRoot = currentEntry != null
                    && PathUtils.isSamePath(currentEntry.getFullPath(), PathUtils.getRootPath(currentEntry.getFullPath()));
            // Going up needs a parent path; with mode -2 it is also refused when the folder shown
            // equals the root PathUtils gives for it, and the tap then does nothing.
            if (currentEntry != null && currentEntry.getParentPath() != null && !(mode == -2 && atStorageRoot)) {
                browseTo(currentEntry.getParentPath());
            }
            return;
        }
        // Rows after 0 are shifted by one: row 3 maps to entries.get(2).
        FileSystemEntry entry = entries.get(position - 1);
        if (entry.getFileType().isDirectory()) {
            browseTo(entry.getFullPath());
        } else if (!foldersOnly) {
            selectedFile = entry;
            if (fileSelectedListener != null) {
                fileSelectedListener.onFileSelected(entry);
            }
        }
    }

    /**
     * Lists the folder at path; an unreadable path keeps the folder shown.
     */
    public void browseTo(String path) {
        FileSystemEntry dir;
        List<FileSystemEntry> list;
        // Lookup and listing failures are caught as RuntimeException and treated like a missing
        // folder.
        try {
            dir = FileSystemManager.getInstance(activity).getFile(path);
            list = dir == null ? null : FileSystemManager.getInstance(activity).listFiles(dir, true, filter);
        } catch (RuntimeException e) {
            list = null;
            dir = null;
        }
        // Returning before any field is written keeps the old folder, rows and selection; on the
        // constructor's first call this leaves currentEntry null and the list empty.
        if (list == null) {
            return;
        }
        currentEntry = dir;
        // A new folder drops the file picked in the old one, so getSelection falls back to the
        // folder.
        selectedFile = null;
        entries.clear();
        for (FileSystemEntry entry : list) {
            // Files are dropped here when showFiles is false; folders always stay.
            if (showFiles || entry.getFileType().isDirectory()) {
                entries.add(entry);
            }
        }
        List<String> names = new ArrayList<String>();
        names.add("..");
        for (FileSystemEntry entry : entries) {
            // Folders get a trailing "/", so "Music" shows as "Music/" while "a.txt" stays as it
            // is.
            names.add(entry.getFileType().isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        // A fresh adapter each time, built from names, whose order matches entries shifted by one.
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        initPathBar();
    }

    /**
     * Shows the path of the folder listed.
     */
    public void initPathBar() {
        // An empty label while no folder has been listed yet.
        pathView.setText(currentEntry == null ? "" : currentEntry.getFullPath());
    }

    /**
     * A dialog without a title shows the path of the folder in its place.
     */
    public void initTitle() {
        // Only an unset or empty title is replaced, so a title set by the caller is kept.
        if (getTitle() == null || getTitle().length() == 0) {
            setTitle(getString(R.string.view_label_current_path));
        }
    }

    public void setShowNewFolder(boolean show) {
        // Passing false gives null text and a null listener, which removes the middle button
        // again.
        setMiddleButton(show ? getString(R.string.action_new_folder) : null, show ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showNewFolderDialog();
            }
        } : null);
    }

    private void showNewFolderDialog() {
        final EditText nameEdit = new EditText(activity);
        new BaseDialog.Builder(activity)
                .setTitle(R.string.action_new_folder)
                .setContentView(nameEdit)
                .setConfirmButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leading and trailing blanks are dropped, so "  New " becomes "New"; an
                        // all-blank name ends in the failure toast.
                        String name = nameEdit.getText().toString().trim();
                        String path = new File(getCurrentPath(), name).getPath();
                        // The length check runs first, so createDirectory is never called for an
                        // empty name.
                        if (name.length() > 0 && FileSystemManager.getInstance(activity).createDirectory(path)) {
                            // On success the chooser moves into the new folder before the name
                            // dialog closes; on failure the name dialog stays open for another
                            // try.
                            browseTo(path);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setCancelButton(R.string.confirm_cancel, null)
                .show();
    }

    public void setOnFileSelectedListener(BaseFileGridViewWrapper.OnFileSelectedListener listener) {
        this.fileSelectedListener = listener;
    }

    public void setShowFiles(boolean showFiles) {
        // Relists only on a real change and only once a folder is shown; before the first listing
        // it just records the flag.
        if (this.showFiles != showFiles) {
            this.showFiles = showFiles;
            if (currentEntry != null) {
                browseTo(currentEntry.getFullPath());
            }
        }
    }

    /**
     * With true only the folder shown can be chosen; with false a tap on a file picks it.
     */
    public void setFoldersOnly(boolean foldersOnly) {
        // Takes effect on the next tap; a file already picked stays selected.
        this.foldersOnly = foldersOnly;
    }

    public void setFolderOnly(boolean folderOnly) {
        setFoldersOnly(folderOnly);
    }

    public void setDirectoryOnly(boolean directoryOnly) {
        setFoldersOnly(directoryOnly);
    }

    public void setSelectFolder(boolean selectFolder) {
        setFoldersOnly(selectFolder);
    }

    public void setSelectFiles(boolean selectFiles) {
        // Inverted: setSelectFiles(true) sets foldersOnly to false.
        setFoldersOnly(!selectFiles);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * -2 keeps the chooser on the storage it started on; other modes let it go up to "/".
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDisplayMode(int mode) {
        setMode(mode);
    }

    public void setFilterType(int mode) {
        setMode(mode);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setConfirmButton(text, listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setCancelButton(text, listener);
    }

    /**
     * The folder listed now.
     */
    public FileSystemEntry getCurrentEntry() {
        return currentEntry;
    }

    public FileSystemEntry getCurrentFolder() {
        return currentEntry;
    }

    public String getCurrentPath() {
        return currentEntry == null ? null : currentEntry.getFullPath();
    }

    public File getCurrentDir() {
        return new File(getCurrentPath());
    }

    /**
     * The file picked, or else the folder listed.
     */
    public FileSystemEntry getSelection() {
        return selectedFile != null ? selectedFile : currentEntry;
    }

    public FileSystemEntry getSelectedEntry() {
        return getSelection();
    }

    /** Same as setMode. */
    public void setChooserMode(int mode) {
        setMode(mode);
    }

    /** Same as setOnDismissListener. */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    /** Same as dismiss. */
    public void closeDialog() {
        dismiss();
    }
}
