/*
 * Builds one folder chooser from the requested page and shows its root view, and Back goes to the
 * chooser first. Before the screen can be destroyed and made again, it copies the chooser's state
 * into the static AutoBackupState slot. It empties that slot when the screen finishes for good.
 */
package com.pelvorix.android.ui.autobackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.view.AddressBarFolderChooser;
import com.pelvorix.android.view.BaseFolderGridViewWrapper;
import com.pelvorix.android.view.MediaFolderChooser;

/**
 * Picks the folders whose files a kind of auto backup copies, kept in AutoBackupDatabase, through
 * the page's chooser: for pictures and videos the folders that hold them (MediaFolderChooser); for
 * folders the ones chosen, with the storage to browse for more, and for music the folders that hold
 * music (AddressBarFolderChooser). The result carries their count ("extra_folder_count").
 */
public class AutoBackupFolderChooseActivity extends BaseActivity {
    private static final String EXTRA_PAGE = "page";
    /** The chooser mode of each page: pictures, videos, folders, music. */
    private static final int[] PAGE_MODES = {3, 4, 1, 5};

    private BaseFolderGridViewWrapper chooser;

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
        // A page outside 0 to 3 falls back to page 0; page 3, for example, maps to mode 5 and so
        // to AddressBarFolderChooser.
        int mode = PAGE_MODES[page >= 0 && page < PAGE_MODES.length ? page : 0];
        // Only modes 3 and 4 use the media chooser.
        chooser = mode == 3 || mode == 4 ? new MediaFolderChooser(this, mode) : new AddressBarFolderChooser(this, mode);
        setContentView(chooser.getRootView());
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when there is no chooser or the chooser did not handle Back
        // itself.
        if (chooser == null || !chooser.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /** The choice not saved yet is kept for the screen made again (as after a rotation). */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (chooser != null) {
            // Both chooser classes are cast to AutoBackupCallback next, so each must implement it.
            AutoBackupState state = new AutoBackupState();
            ((AutoBackupCallback) chooser).fillState(state);
            // The folder is also stored as its full path string, which is null when the chooser
            // left no file.
            state.pendingPath = state.file == null ? null : state.file.getFullPath();
            AutoBackupState.setPending(state);
        }
    }

    @Override
    protected void onDestroy() {
        // Only a finishing screen clears the slot; one destroyed to be made again leaves it for
        // its successor.
        if (isFinishing()) {
            AutoBackupState.setPending(null);
        }
        super.onDestroy();
    }
}
