/*
 * Runs MediaBackupFragment's auto backup with media type 2; nothing else differs.
 */
package app.analysis;

/**
 * The auto backup of videos.
 */
public class VideoBackupFragment extends MediaBackupFragment {

    @Override
    public int getMediaType() {
        return 2;
    }
}
