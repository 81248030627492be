/*
 * Inflates its own layout into a horizontal row and forwards taps on play/pause, previous and next
 * to one OnPlayerViewListener. The owner does the actual playback and pushes state back through
 * the setters. The play button is a MusicProgressView that carries both the icon and the progress
 * ring. The track's path is held only to decide whether a tap on the info area opens the
 * PopAudioPlayer screen. The view starts in the reset state.
 */
package com.pelvorix.android.view.music;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.app.PopAudioPlayer;

/**
 * The music page's mini player: the track's name and author, a play/pause button inside a ring
 * that shows the progress, and previous and next. Tapping the names opens the player screen.
 */
public class MusicPlayerView extends LinearLayout {
    private final TextView nameView;
    private final TextView authorView;
    private final MusicProgressView playView;
    /**
     * Null until set; taps before then do nothing.
     */
    private OnPlayerViewListener listener;
    /**
     * Null or empty means no track, and then a tap on the info area does nothing.
     */
    private String musicPath;

    public interface OnPlayerViewListener {
        void onPlayPause();

        void onPrevious();

        void onNext();
    }

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        // Attaches the layout to this row; the findViewById calls below find its children only
        // after this.
        LayoutInflater.from(context).inflate(R.layout.music_player_view, this, true);
        nameView = (TextView) findViewById(R.id.music_player_name);
        authorView = (TextView) findViewById(R.id.music_player_author);
        playView = (MusicProgressView) findViewById(R.id.music_player_play);
        playView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlayPause();
            }
        });
        findViewById(R.id.music_player_prev).setOnClickListener(v -> {
            if (listener != null) {
                listener.onPrevious();
            }
        });
        findViewById(R.id.music_player_next).setOnClickListener(v -> {
            if (listener != null) {
                listener.onNext();
            }
        });
        findViewById(R.id.music_player_info).setOnClickListener(v -> {
            if (musicPath != null && !musicPath.isEmpty()) {
                // Opens the player screen with no extras; the path only decides whether it opens.
                getContext().startActivity(new Intent(getContext(), PopAudioPlayer.class));
            }
        });
        // Runs last, so the views found above exist when reset fills them.
        reset();
    }

    public void setOnPlayerViewListener(OnPlayerViewListener l) {
        listener = l;
    }

    /**
     * Both numbers go to the ring; reset passes 0 and 0 for an empty one.
     */
    public void setProgress(long position, long duration) {
        playView.setProgress(position, duration);
    }

    public void setPlaying(boolean playing) {
        playView.setImageResource(playing ? R.drawable.toolbar_pause : R.drawable.toolbar_play);
        // The description changes with the icon, so accessibility services read out the action a
        // tap will take.
        playView.setContentDescription(getContext().getString(playing ? R.string.audio_player_pause : R.string.audio_player_play));
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setAuthor(String author) {
        authorView.setText(author);
    }

    /** The file of the track shown. */
    public void setMusicPath(String path) {
        musicPath = path;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /** Nothing to play: no names, an empty ring, the play button. */
    public void reset() {
        setName(getContext().getString(R.string.audio_player_nothing));
        setAuthor("");
        setMusicPath(null);
        setProgress(0, 0);
        setPlaying(false);
    }
}
