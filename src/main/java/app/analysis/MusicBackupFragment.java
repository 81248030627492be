/*
 * Auto backup settings for music, media type 3.
 */
package app.analysis;

/**
 * The auto backup of music.
 */
public class MusicBackupFragment extends MediaBackupFragment {

    @Override
    public int getMediaType() {
        return 3;
    }
}
