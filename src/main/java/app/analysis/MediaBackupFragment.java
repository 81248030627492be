/*
 * Shows and switches the auto backup of one media kind, chosen by getMediaType: 1 pictures, 2
 * videos, anything else music. Each override branches on that number to pick the header picture,
 * texts, FeatureSettings switch and last-run time, so a subclass only supplies the number.
 * refreshState turns the kind's backup off whenever hasPremium is false, then copies the stored
 * switch into switchBox.
 */
package app.analysis;

import com.pelvorix.android.pop.FeatureSettings;
import com.file.android.filemanaget.R;

/**
 * The auto backup of one kind of media (1 pictures, 2 videos, 3 music) from the folders chosen
 * for it; the kind's switch and last run are its settings in FeatureSettings.
 */
abstract class MediaBackupFragment extends AutoBackupSettingsFragment {

    @Override
    protected void refreshState() {
        super.refreshState();
        int type = getMediaType();
        headImage.setImageResource(type == 1 ? R.drawable.ic_image_backup_b
                : type == 2 ? R.drawable.ic_video_backup_b : R.drawable.ic_music_backup_b);
        watchText.setText(type == 1 ? R.string.watch_backup_image
                : type == 2 ? R.string.watch_backup_video : R.string.watch_backup_music);
        // This runs on every refresh, so without premium the stored switch is forced off before
        // switchBox reads it back below.
        if (!hasPremium())
            setBackupEnabled(false);
        switchBox.setChecked(isBackupEnabled());
    }

    /**
     * Writes the current kind's switch through setBackupPictureEnabled, setBackupMemoryEnabled or
     * setBackupSettingsEnabled; isBackupEnabled reads it through the is...AutoBackupEnabled
     * getters.
     */
    private void setBackupEnabled(boolean enabled) {
        FeatureSettings settings = FeatureSettings.getInstance();
        switch (getMediaType()) {
            case 1:
                settings.setBackupPictureEnabled(enabled);
                break;
            case 2:
                settings.setBackupMemoryEnabled(enabled);
                break;
            default:
                settings.setBackupSettingsEnabled(enabled);
                break;
        }
    }

    @Override
    protected boolean isBackupEnabled() {
        FeatureSettings settings = FeatureSettings.getInstance();
        switch (getMediaType()) {
            case 1:
                return settings.isImageAutoBackupEnabled();
            case 2:
                return settings.isVideoAutoBackupEnabled();
            default:
                return settings.isAudioAutoBackupEnabled();
        }
    }

    @Override
    protected boolean toggleBackupEnabled() {
        // Flips the stored state rather than the checkbox, so a switchBox out of step with the
        // settings is brought back in line; returns the new state.
        boolean switchOn = !isBackupEnabled();
        setBackupEnabled(switchOn);
        switchBox.setChecked(switchOn);
        return switchOn;
    }

    @Override
    protected long getLastBackupTime() {
        FeatureSettings settings = FeatureSettings.getInstance();
        switch (getMediaType()) {
            case 1:
                return settings.getLastImageBackupTime();
            case 2:
                return settings.getLastVideoBackupTime();
            default:
                return settings.getLastAudioBackupTime();
        }
    }

    @Override
    protected int getTitleRes() {
        int type = getMediaType();
        return type == 1 ? R.string.auto_backup_image_text
                : type == 2 ? R.string.auto_backup_video_text : R.string.auto_backup_music_text;
    }

    /**
     * The folder chooser's page for the kind: 0 pictures, 1 videos, 3 music (2 is folders).
     */
    @Override
    protected int startAccountSignIn() {
        int type = getMediaType();
        // Type 1 gives page 0, type 2 gives page 1, and any other type gives page 3.
        return type == 1 ? 0 : type == 2 ? 1 : 3;
    }
}
