/*
 * Runs the folder auto-backup settings screen on top of its base settings fragment, supplying the
 * image, texts, switch state and last backup time through the overridden hooks. When the fragment
 * is opened with a "folder_path" list in its arguments, refreshState shows a confirmation dialog.
 * On confirm, the dialog merges those paths into the stored folder records of type 4, keeping at
 * most 10 in total. It then reports the outcome in a toast and updates the shown folder count.
 */
package app.analysis;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

public class FileAutoBackupFragment extends AutoBackupSettingsFragment {
    @Override
    protected void refreshState() {
        super.refreshState();
        headImage.setImageResource(R.drawable.ic_file_backup_b);
        watchText.setText(R.string.watch_backup_file);
        // Without premium, this flag is set to false on every refresh, before the switch state is
        // applied.
        if (!hasPremium())
            FeatureSettings.getInstance().setBackupRecordsEnabled(false);
        switchBox.setChecked(FeatureSettings.getInstance().isFolderAutoBackupEnabled());
        Bundle extras = getArguments();
        ArrayList<String> pathList = null;
        if (extras != null) {
            pathList = extras.getStringArrayList("folder_path");
            // Clearing the arguments uses up the paths, so a later refresh does not show the
            // dialog again for the same list.
            extras.clear();
        }
        if (pathList != null && pathList.size() > 0)
            showAddFolderDialog(pathList);
    }

    private void showAddFolderDialog(final ArrayList<String> pathList) {
        final BaseDialog.Builder builder = new BaseDialog.Builder(getActivity());
        builder.setTitle(R.string.auto_backup_add_folder);
        builder.setMessage(getString(R.string.auto_backup_folder_add_paths_tips, pathList.size()));
        builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ArrayList<String> pathsToAdd = new ArrayList<>();
                // Type 4 is the same value getMediaType returns, and the 10-entry limit below is
                // checked against this count.
                List<FolderRecord> records = AutoBackupDatabase.getInstance(getActivity()).loadFolders(4);
                int used = records.size();
                if (used >= 10) {
                    Toaster.showText(getActivity(), getString(R.string.auto_backup_up_to_n_folders, 10), Toast.LENGTH_LONG);
                    return;
                }

                if (used > 0) {
                    ArrayList<String> paths = new ArrayList<>();
                    for (FolderRecord rec : records) {
                        paths.add(rec.path);
                    }
                    // Only paths already stored are dropped. Repeats within pathList itself are
                    // not compared with each other and can all be added.
                    for (String path : pathList) {
                        if (!paths.contains(path))
                            pathsToAdd.add(path);
                    }
                } else {
                    // With no stored records, the incoming list is used as it stands and no
                    // filtering happens.
                    pathsToAdd = pathList;
                }

                if (pathsToAdd.size() == 0) {
                    Toaster.showResource(getActivity(), R.string.auto_backup_folder_add_paths_unneed, Toast.LENGTH_LONG);
                    return;
                }

                ArrayList<FolderRecord> toSave = new ArrayList<>();
                int overflow = 0;
                for (String p : pathsToAdd) {
                    FolderRecord record = new FolderRecord();
                    record.path = p;
                    record.type = 4;
                    toSave.add(record);
                    // The loop stops once stored plus new records reach 10. For example, with 7
                    // stored and 5 new paths, the third record makes 10, so 3 are saved and
                    // overflow is 5 - 3 = 2. If the limit is reached exactly on the last path,
                    // overflow stays 0 and the success toast is shown.
                    if (toSave.size() + used >= 10) {
                        overflow = pathsToAdd.size() - toSave.size();
                        break;
                    }
                }
                AutoBackupDatabase.getInstance(getActivity()).saveFolders(toSave);
                if (overflow > 0) {
                    Toaster.showText(getActivity(), getString(R.string.auto_backup_up_to_n_folders, 10)
                            + getString(R.string.auto_backup_folder_add_paths_fail, overflow), Toast.LENGTH_LONG);
                } else {
                    Toaster.showText(getActivity(), getString(R.string.auto_backup_folder_add_paths_success, toSave.size()), Toast.LENGTH_LONG);
                }
                // The count is reloaded from the database after saving, rather than computed from
                // used plus toSave.
                records = AutoBackupDatabase.getInstance(getActivity()).loadFolders(4);
                FileAutoBackupFragment.this.setPathCount(records.size());
            }
        });
        builder.setNegativeButton(getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected boolean isBackupEnabled() {
        return FeatureSettings.getInstance().isFolderAutoBackupEnabled();
    }

    @Override
    protected boolean toggleBackupEnabled() {
        // The new state is the opposite of the folder auto-backup flag read before the write. It
        // is applied to the switch and returned to the caller.
        boolean switchOn = isBackupEnabled();
        FeatureSettings.getInstance().setBackupRecordsEnabled(!switchOn);
        switchBox.setChecked(!switchOn);
        return !switchOn;
    }

    @Override
    protected long getLastBackupTime() {
        return FeatureSettings.getInstance().getLastFolderBackupTime();
    }

    @Override
    protected int getTitleRes() {
        return R.string.auto_backup_file_text;
    }

    @Override
    protected int startAccountSignIn() {
        return 2;
    }

    @Override
    public int getMediaType() {
        return 4;
    }
}
