/*
 * Runs MediaBackupFragment's auto backup with media type 1.
 */
package app.analysis;

/**
 * The auto backup of pictures.
 */
public class PicturesBackupFragment extends MediaBackupFragment {

    @Override
    public int getMediaType() {
        return 1;
    }
}
