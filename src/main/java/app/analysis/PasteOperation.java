/*
 * Copies a list of AppFile entries into a destination directory through the CopyTask machinery,
 * then offers to install what was copied. The constructor turns each AppFile into a FileBase that
 * carries its paste name, and it switches off detailed progress and prompting before any copy
 * runs. execute snapshots copyItems, lets the parent copy run, and then reads target paths from
 * that snapshot. A single APK goes through an uninstall dialog when its package is already
 * installed, or straight to install otherwise. Any other selection installs every target that
 * exists. onDecision uses the same snapshot to name the item currently being copied.
 */
package app.analysis;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

public class PasteOperation extends CopyTask {

    Activity activity;
    List<AppFile> files;
    /**
     * Set only in execute, so it stays null until the copy starts; onDecision indexes it by
     * processedCount, and index 0 supplies the target in the single-APK case.
     */
    private ArrayList<CopyItem> itemsCopy;

    public PasteOperation(Activity activity, FileSystemManager fileSystemManager, List<AppFile> files, String destPath) {
        super(fileSystemManager, toFileList(files), FileSystemManager.fromPath(destPath));
        this.activity = activity;
        this.files = files;

        progress.detailed = false;
        setPromptEnabled(false);
    }

    /**
     * Output keeps input order and size (empty in, empty out); each FileBase gets the entry's
     * path, name and file type, and the paste name is stored under "item_paste_name" so it travels
     * with the entry into the copy.
     */
    public static List<FileSystemEntry> toFileList(List<AppFile> list) {
        List<FileSystemEntry> ret = new ArrayList<>(list.size());
        for (AppFile file : list) {
            final FileBase f = new FileBase(file.getEntry().getPath());
            f.setName(file.getEntry().getName());
            f.setFileType(file.getEntry().getFileType());
            f.putExtra("item_paste_name", file.getPasteName());
            ret.add(f);
        }
        return ret;
    }

    @Override
    public boolean execute() {

        // Shallow clone taken before super.execute, so the install step and onDecision read this
        // list rather than copyItems as it stands after the copy.
        itemsCopy = (ArrayList<CopyItem>) copyItems.clone();
        boolean ret = super.execute();

        if (ret) {
            try {
                // Single-APK case: nothing happens unless the first copied target exists
                // afterwards.
                if (files.size() == 1 && files.get(0).getEntry().isApk()) {
                    final String pkgName = files.get(0).getPackageInfo().packageName;
                    final String target = itemsCopy.get(0).targetPath;
                    if (FileSystemManager.getInstance().exists(target)) {
                        if (AppInfoUtils.isInstalled(pkgName)) {
                            // The dialog is built and shown through runOnUiThread, which posts it
                            // to the activity's UI thread.
                            activity.runOnUiThread(new Runnable() {

                                public void run() {
                                    final BaseDialog.Builder builder = new BaseDialog.Builder(activity);
                                    builder.setTitle(R.string.message_hint);
                                    builder.setMessage(activity.getString(R.string.inconsistent_signature_msg_2));
                                    builder.setPositiveButton(activity.getString(R.string.action_uninstall), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            List<String> srcs = new ArrayList<String>();
                                            List<String> dsts = new ArrayList<String>();
                                            srcs.add(pkgName);
                                            dsts.add(files.get(0).getName());
                                            // Uninstalls the installed package, then registers
                                            // pkgName with the copied target as a pending install;
                                            // the cast requires the activity to be a
                                            // FileExplorerActivity.
                                            FileCopyHelper.uninstallApps(activity, srcs, dsts);
                                            ((FileExplorerActivity) activity).getInstallManager().addPendingInstall(pkgName, target);
                                        }
                                    });
                                    builder.setNegativeButton(activity.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            });
                        } else {
                            // Package not installed, so the copied APK is handed straight to the
                            // installer.
                            FileCopyHelper.installApk(activity, target);
                        }
                    }
                } else {
                    // Several files, or one non-APK file: every target path that exists after the
                    // copy is gathered and passed to installApks in one call, and nothing is
                    // passed when none exist.
                    List<String> dt = new ArrayList<String>();
                    for (CopyItem item : itemsCopy) {
                        if (FileSystemManager.getInstance().exists(item.targetPath)) {
                            dt.add(item.targetPath);
                        }
                    }
                    if (dt.size() > 0) {
                        FileCopyHelper.installApks(activity, dt, null);
                    }
                }
            } catch (FileSystemException e) {
                // A FileSystemException from exists only stops the install step; ret still reports
                // the copy's result.
                e.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public void onDecision(int what, Object... params) {
        try {
            // For decisions 1 and 2 the current name comes from the snapshot indexed by
            // processedCount, e.g. processedCount 2 gives the third item's source name; an
            // out-of-range index throws, is swallowed, and the parent still handles the decision.
            if (what == 1 || what == 2) {
                if (itemsCopy != null) {
                    progress.currentName = itemsCopy.get((int) progress.processedCount).source.getName();
                }
            }
        } catch (Exception e) {
        }
        super.onDecision(what, params);
    }
}
