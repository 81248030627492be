/*
 * Hosts one fragment at a time in a container built in code. start() passes a kind and a source
 * string; onCreate picks the fragment for the kind and hands the source on as its "from" argument,
 * and showFragment stacks further screens. All activity results are forwarded to the drive sign-in
 * helper.
 */
package com.pelvorix.android.ui.autobackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.file.android.filemanaget.R;

import app.analysis.AutoBackupMainFragment;
import app.analysis.FileAutoBackupFragment;
import app.analysis.GoogleDriveAuth;
import app.analysis.MusicBackupFragment;
import app.analysis.PicturesBackupFragment;
import app.analysis.VideoBackupFragment;

/**
 * The auto backup screens: the overview of the four kinds, and the settings of one kind (1
 * pictures, 2 videos, 3 music, 4 folders) on top of it. Sign-in results go to the drive sign-in.
 */
public class AutoBackupActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_FROM = "from";

    /**
     * Opens the screen of a kind (0 for the overview); from names the place that opened it.
     */
    public static void start(Context context, int type, String from) {
        Intent intent = new Intent(context, AutoBackupActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_FROM, from);
        // Starting an activity from a context that is not an Activity needs a new task, so this
        // flag is added only then.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            // Leaves the screen empty when hasPermission() is false.
            return;
        }
        FrameLayout container = new FrameLayout(this);
        // The id lets fragment transactions find the container and lets a restored fragment be put
        // back in it.
        container.setId(R.id.auto_backup_container);
        setContentView(container);
        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent().getIntExtra(EXTRA_TYPE, 0));
            Bundle args = new Bundle();
            args.putString(EXTRA_FROM, getIntent().getStringExtra(EXTRA_FROM));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.auto_backup_container, fragment).commit();
        }
    }

    private static Fragment createFragment(int type) {
        switch (type) {
            case 1:
                return new PicturesBackupFragment();
            case 2:
                return new VideoBackupFragment();
            case 3:
                return new MusicBackupFragment();
            case 4:
                return new FileAutoBackupFragment();
            default:
                // Type 0 and any number outside 1 to 4 give the overview.
                return new AutoBackupMainFragment();
        }
    }

    /**
     * Shows a kind's screen over the current one; Back returns to it.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.auto_backup_container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code goes to the sign-in helper, not only its own, after the base
        // handling.
        GoogleDriveAuth.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
