/*
 * Keeps the player's last playlist and track in the default preferences, through a singleton made
 * on first use.
 */
package com.pelvorix.android.pop;

/**
 * The player's state that outlives it: the playlist played last (by name, "" for the default one)
 * and the track played last, from which the music page takes up again.
 */
public class PopSettings extends PreferenceStore {
    private static PopSettings instance;

    public static synchronized PopSettings getInstance() {
        if (instance == null) {
            instance = new PopSettings();
        }
        return instance;
    }

    public String getLastPlaylistName() {
        return getString("audio_last_playlist", "");
    }

    public void setLastPlaylistName(String name) {
        // A null name is stored as "", the mark of the default list.
        putString("audio_last_playlist", name == null ? "" : name);
    }

    public String getLastMusicPath() {
        return getString("audio_last_path", null);
    }

    public void setLastMusicPath(String path) {
        // A null path removes the key, so getLastMusicPath returns null again.
        putString("audio_last_path", path);
    }
}
