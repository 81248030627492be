/*
 * Main auto-backup screen. It shows whether image, video, folder and audio backup are enabled,
 * shows the current backup account, and opens a detail fragment for each category. Task types are
 * 1 image, 2 video, 3 audio and 4 folder. On resume it registers itself with AutoBackupManager as
 * the listener for each enabled type; on pause it removes those listeners. Progress callbacks are
 * posted to the main thread, where a type in state 12 shows a spinning flag icon and any other
 * state hides it.
 */
package app.analysis;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

public class AutoBackupMainFragment extends AutoBackupBaseFragment implements View.OnClickListener, BackupListener {

    /**
     * Status labels for the four categories, filled by setStatusText.
     */
    private TextView imgPathText;
    private TextView videoPathText;
    private TextView filePathText;
    private TextView musicPathText;
    private TextView accountNameText;
    private TextView accountFlagText;

    /**
     * Record which task types got a listener in onResume, so onPause removes exactly those.
     */
    private boolean imgBackupOn;
    private boolean videoBackupOn;
    private boolean fileBackupOn;
    private boolean musicBackupOn;
    private ImageView imgFlagIcon;
    private ImageView videoFlagIcon;
    private ImageView fileFlagIcon;
    private ImageView musicFlagIcon;
    /**
     * Running rotations, kept so the next state change can cancel them. Each is null until its
     * icon first spins.
     */
    private Animator imgAnimator;
    private Animator videoAnimator;
    private Animator fileAnimator;
    private Animator musicAnimator;

    @Override
    protected int getTitleRes() {
        return R.string.auto_backup_txt;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each enabled type is flagged and then watched. A disabled type keeps its flag false, so
        // onPause skips it.
        FeatureSettings settings2 = FeatureSettings.getInstance();
        if (settings2.isFolderAutoBackupEnabled()) {
            fileBackupOn = true;
            watchBackupStatus(4);
        }
        if (settings2.isImageAutoBackupEnabled()) {
            imgBackupOn = true;
            watchBackupStatus(1);
        }
        if (settings2.isAudioAutoBackupEnabled()) {
            musicBackupOn = true;
            watchBackupStatus(3);
        }
        if (settings2.isVideoAutoBackupEnabled()) {
            videoBackupOn = true;
            watchBackupStatus(2);
        }
    }

    private void watchBackupStatus(int taskType) {
        // The current state goes through onProgressChanged before the listener is registered, so
        // the icon matches the task without waiting for a callback. The 9 passed as progressType
        // is not read by onProgressChanged.
        int state = AutoBackupManager.getInstance().getState(taskType);
        onProgressChanged(taskType, 9, state);
        AutoBackupManager.getInstance().setListener(taskType, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each flag is reset after removal, so the next onResume registers again from a clean
        // state.
        if (imgBackupOn) {
            AutoBackupManager.getInstance().removeListener(1);
            imgBackupOn = false;
        }
        if (musicBackupOn) {
            AutoBackupManager.getInstance().removeListener(3);
            musicBackupOn = false;
        }
        if (videoBackupOn) {
            AutoBackupManager.getInstance().removeListener(2);
            videoBackupOn = false;
        }
        if (fileBackupOn) {
            AutoBackupManager.getInstance().removeListener(4);
            fileBackupOn = false;
        }
    }

    @Override
    protected void bindViews(View view) {
        // All five rows share this fragment as click listener; onClick tells them apart by view
        // id.
        view.findViewById(R.id.img_backup_layout).setOnClickListener(this);
        view.findViewById(R.id.video_backup_layout).setOnClickListener(this);
        view.findViewById(R.id.file_backup_layout).setOnClickListener(this);
        view.findViewById(R.id.music_backup_layout).setOnClickListener(this);
        view.findViewById(R.id.account_setting_layout).setOnClickListener(this);
        imgPathText = (TextView) view.findViewById(R.id.img_path_tv);
        videoPathText = (TextView) view.findViewById(R.id.video_path_tv);
        filePathText = (TextView) view.findViewById(R.id.file_path_tv);
        musicPathText = (TextView) view.findViewById(R.id.music_path_tv);
        accountNameText = (TextView) view.findViewById(R.id.account_name_tv);
        accountFlagText = (TextView) view.findViewById(R.id.account_flag_tv);
        imgFlagIcon = (ImageView) view.findViewById(R.id.img_ab_flag);
        videoFlagIcon = (ImageView) view.findViewById(R.id.video_ab_flag);
        fileFlagIcon = (ImageView) view.findViewById(R.id.file_ab_flag);
        musicFlagIcon = (ImageView) view.findViewById(R.id.music_ab_flag);
    }

    @Override
    protected void refreshState() {
        FeatureSettings settings2 = FeatureSettings.getInstance();
        boolean imgEnabled = settings2.isImageAutoBackupEnabled();
        setStatusText(imgEnabled, imgPathText);
        boolean videoEnabled = settings2.isVideoAutoBackupEnabled();
        setStatusText(videoEnabled, videoPathText);
        boolean fileEnabled = settings2.isFolderAutoBackupEnabled();
        setStatusText(fileEnabled, filePathText);
        boolean musicEnabled = settings2.isAudioAutoBackupEnabled();
        setStatusText(musicEnabled, musicPathText);
        updateAccountView();
        // Logs a "show" event for page "AbakMain", carrying the page this screen was opened from.
        trackEvent("AbakMain", fromPage, "show");
    }

    private void setStatusText(boolean status, TextView statusView) {
        // Enabled shows auto_backup_enabled in c_4467b2; disabled shows auto_backup_unabled in
        // c_66000000.
        statusView.setText(status ? R.string.auto_backup_enabled : R.string.auto_backup_unabled);
        statusView.setTextColor(getResources().getColor(status ? R.color.c_4467b2 : R.color.c_66000000));
    }

    @Override
    protected void onAccountSelected(String name) {
        // Redraws the account row from AppSettings, where the base class has just stored the
        // choice.
        updateAccountView();
    }

    /**
     * Required by BackupListener; this screen ignores it.
     */
    @Override
    public void onStateChanged(boolean enabled) {

    }

    /**
     * With no stored account entry, the name is hidden and a tip is shown. With one, its name is
     * shown and the second line offers to switch account.
     */
    public void updateAccountView() {
        final AppSettings appSettings = AppSettings.getInstance();
        final FileSystemEntry backupAccount = appSettings.getAccountEntry(getActivity());
        if (backupAccount == null) {
            accountNameText.setVisibility(View.GONE);
            accountFlagText.setText(R.string.auto_backup_setting_gdrive_tips);
        } else {
            accountNameText.setVisibility(View.VISIBLE);
            accountNameText.setText(backupAccount.getName());
            accountFlagText.setText(R.string.auto_backup_switch_account);
        }
    }

    @Override
    public void onClick(View v) {
        // A click from any other view leaves fragment null, so nothing happens.
        Fragment fragment = null;
        switch (v.getId()) {
            case R.id.img_backup_layout:
                fragment = new PicturesBackupFragment();
                break;
            case R.id.video_backup_layout:
                fragment = new VideoBackupFragment();
                break;
            case R.id.file_backup_layout:
                fragment = new FileAutoBackupFragment();
                break;
            case R.id.music_backup_layout:
                fragment = new MusicBackupFragment();
                break;
            case R.id.account_setting_layout:
                chooseAccount();
                // Returns early because the account row opens no fragment.
                trackEvent("AbakMain", fromPage, "swclk");
                return;
        }
        // The cast requires the host activity to be an AutoBackupActivity; any other host throws
        // ClassCastException.
        if (fragment != null) {
            Bundle bundle = new Bundle();
            // Uses the same "from" key that AutoBackupBaseFragment reads in onActivityCreated.
            bundle.putString("from", "AbakMain");
            fragment.setArguments(bundle);
            ((AutoBackupActivity) getActivity()).showFragment(fragment);
        }
    }

    @Override
    protected void cancelStaleBackups() {
        List<Integer> taskTypes = new ArrayList<>();
        taskTypes.add(1);
        taskTypes.add(2);
        taskTypes.add(3);
        taskTypes.add(4);
        for (int i = 0; i < taskTypes.size(); i++) {
            int taskType = taskTypes.get(i);
            int state = FeatureSettings.getInstance().getTaskState(taskType);
            if (state == 12) {
                AutoBackupManager.getInstance().restartTask(taskType);
            }
        }
    }

    @Override
    public void onResult(ProgressListener.ProgressInfo progressInfo) {

    }

    @Override
    public void onProgressChanged(final int taskType, int progressType, final int state) {
        // Callbacks may arrive on any thread, and views can only be touched on the main thread, so
        // the update is posted there.
        ThreadPools.postToMain(() -> updateFlagIcon(taskType, state));
    }

    private void updateFlagIcon(int taskType, int state) {
        // The posted update may arrive after the fragment is hidden or its view is gone; isVisible
        // is false then and the update is skipped.
        if (!isVisible())
            return;
        switch (taskType) {
            case 1:
                // State 12 shows the icon and restarts its spin; every other state hides it and
                // cancels the spin.
                if (state == 12) {
                    imgFlagIcon.setVisibility(View.VISIBLE);
                    // Each state 12 update cancels the earlier animator before starting a new one,
                    // so only one rotation runs per icon.
                    stopAnimation(imgAnimator);
                    imgAnimator = startRotation(imgFlagIcon);
                } else {
                    imgFlagIcon.setVisibility(View.GONE);
                    stopAnimation(imgAnimator);
                }
                break;
            case 2:
                if (state == 12) {
                    videoFlagIcon.setVisibility(View.VISIBLE);
                    stopAnimation(videoAnimator);
                    videoAnimator = startRotation(videoFlagIcon);
                } else {
                    videoFlagIcon.setVisibility(View.GONE);
                    stopAnimation(videoAnimator);
                }
                break;
            case 3:
                if (state == 12) {
                    musicFlagIcon.setVisibility(View.VISIBLE);
                    stopAnimation(musicAnimator);
                    musicAnimator = startRotation(musicFlagIcon);
                } else {
                    musicFlagIcon.setVisibility(View.GONE);
                    stopAnimation(musicAnimator);
                }
                break;
            case 4:
                if (state == 12) {
                    fileFlagIcon.setVisibility(View.VISIBLE);
                    stopAnimation(fileAnimator);
                    fileAnimator = startRotation(fileFlagIcon);
                } else {
                    fileFlagIcon.setVisibility(View.GONE);
                    stopAnimation(fileAnimator);
                }
                break;
        }
    }

    private Animator startRotation(View view) {
        // One full turn every 900 ms, repeated forever. The linear interpolator keeps the speed
        // constant, so there is no pause where each turn joins the next.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        rotation.setDuration(900);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.start();
        return rotation;
    }

    private void stopAnimation(Animator rotation) {
        // Skips a type whose icon has never spun.
        if (rotation != null) {
            rotation.cancel();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_autobackup_main;
    }
}
