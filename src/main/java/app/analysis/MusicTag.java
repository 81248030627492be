/*
 * Holds a music file's path and the tags that load reads through MediaMetadataRetriever. load runs
 * at most once per instance: tagLoaded is set even when reading fails, so a file without readable
 * tags keeps empty fields and is not tried again. Album art is read again on every loadAlbumArt
 * call. equals and hashCode use only the path, so loaded and unloaded tags of one file match in
 * sets and maps.
 */
package app.analysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One music file of a playlist or folder list, by its path, with the tags read from the file:
 * title, artist, album, track number and duration. Tags are read on demand (load), off the UI
 * thread; two tags of the same path are equal.
 */
public class MusicTag {
    public String path;
    public String title;
    public String artist;
    public String album;
    /** Zero-based, as shown plus one. */
    public int trackNumber;
    /** In milliseconds. */
    public long duration;
    private volatile boolean tagLoaded;

    public MusicTag(String path) {
        this.path = path;
    }

    public boolean isTagLoaded() {
        return tagLoaded;
    }

    /** Reads the file's tags once; a file without tags keeps its fields empty. */
    public void load() {
        if (tagLoaded) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            // '4/12' parses to 4 and is stored as 3; a missing tag parses to 0, and max keeps the
            // result at 0 instead of -1, the same value as track 1.
            trackNumber = Math.max(0, parseLeadingInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)) - 1);
            duration = parseLeadingInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            // not a readable media file: the name stands for it
        } finally {
            release(retriever);
        }
        // Set after success and after a caught failure alike, and only once the fields are
        // written, so a thread that sees the volatile flag as true also sees the fields.
        tagLoaded = true;
    }

    /** Same as load. */
    public void loadTag() {
        load();
    }

    /** "3:07" for 187 s; "1:02:05" past an hour; "" while the duration is not known. */
    public String getDurationText() {
        if (duration <= 0) {
            return "";
        }
        // Counts whole seconds and drops the fractions: 3725000 ms gives 3725 s, 3725/3600 = 1
        // hour, 3725/60%60 = 2 minutes and 3725%60 = 5 seconds.
        long s = duration / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** The picture embedded in the file, or null when it has none. */
    public Bitmap loadAlbumArt(Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    /** "4/12" gives 4; nothing gives 0. */
    private static int parseLeadingInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        int end = 0;
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        // A run of digits too long for an int makes Integer.parseInt throw NumberFormatException;
        // inside load this is caught as a RuntimeException.
        return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // already released
        }
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal, which matches hashCode's 0 for null.
        return o instanceof MusicTag && TextUtils.equals(path, ((MusicTag) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
