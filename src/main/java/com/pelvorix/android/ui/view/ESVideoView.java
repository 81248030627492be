package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.pelvorix.android.pop.esclasses.VideoControls;

/**
 * The video surface of the app's players: Android's VideoView, driven by the app's own controls
 * (VideoControls), which a touch shows or hides.
 */
public class ESVideoView extends VideoView {
    private VideoControls controls;

    public ESVideoView(Context context) {
        super(context);
    }

    public ESVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ESVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMediaController(VideoControls controls) {
        this.controls = controls;
        controls.setMediaPlayer(this);
        controls.setAnchorView(this);
    }

    /** Drops the current player, so that the next setVideoPath opens the file afresh. */
    public void resetPlayer() {
        stopPlayback();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controls != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controls.isShowing()) {
                controls.hide();
            } else {
                controls.show();
            }
        }
        return true;
    }
}
