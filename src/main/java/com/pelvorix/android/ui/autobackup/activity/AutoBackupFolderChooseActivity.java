package com.pelvorix.android.ui.autobackup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import app.analysis.AutoBackupDatabase;
import app.analysis.FolderRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the folders whose files a kind of auto backup copies: the folders at the storage root,
 * up to ten, kept in AutoBackupDatabase. The result carries their count ("extra_folder_count").
 */
public class AutoBackupFolderChooseActivity extends BaseActivity {
    private static final String EXTRA_PAGE = "page";
    private static final int MAX_FOLDERS = 10;
    /** The backup kind of each chooser page: pictures, videos, folders, music. */
    private static final int[] PAGE_TYPES = {1, 2, 4, 3};

    private final List<CheckBox> boxes = new ArrayList<>();
    private int type;

    /**
     * Opens the chooser of the fragment's page (0 pictures, 1 videos, 2 folders, 3 music); the
     * fragment gets the result under requestCode.
     */
    public static void start(Fragment fragment, int page, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AutoBackupFolderChooseActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        int page = getIntent().getIntExtra(EXTRA_PAGE, 0);
        type = PAGE_TYPES[page >= 0 && page < PAGE_TYPES.length ? page : 0];
        setTitle(R.string.auto_backup_choose_folder);

        List<String> saved = new ArrayList<>();
        for (FolderRecord record : AutoBackupDatabase.getInstance(this).loadFolders(type)) {
            saved.add(record.path);
        }
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        File[] folders = Environment.getExternalStorageDirectory().listFiles();
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                if (folder.isDirectory() && !folder.getName().startsWith(".")) {
                    CheckBox box = new CheckBox(this);
                    box.setText(folder.getName());
                    box.setTag(folder.getPath());
                    box.setChecked(saved.contains(folder.getPath()));
                    boxes.add(box);
                    list.addView(box);
                }
            }
        }
        Button ok = new Button(this);
        ok.setText(R.string.confirm_ok);
        ok.setOnClickListener(v -> confirm());
        list.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void confirm() {
        ArrayList<FolderRecord> chosen = new ArrayList<>();
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                FolderRecord record = new FolderRecord();
                record.path = (String) box.getTag();
                record.type = type;
                chosen.add(record);
            }
        }
        if (chosen.size() > MAX_FOLDERS) {
            Toaster.showText(this, getString(R.string.auto_backup_up_to_n_folders, MAX_FOLDERS), Toast.LENGTH_LONG);
            return;
        }
        AutoBackupDatabase database = AutoBackupDatabase.getInstance(this);
        for (FolderRecord record : database.loadFolders(type)) {
            database.removeFolder(record);
        }
        database.saveFolders(chosen);
        setResult(Activity.RESULT_OK, new Intent().putExtra("extra_folder_count", chosen.size()));
        finish();
    }
}
