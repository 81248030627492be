/*
 * Bridges the renderer's player events to the phone's screen and to Android's MediaPlayer. When
 * another device starts a player, onPlayerStart takes that player's device kind, name and uri and
 * posts the accept dialog. Once the user accepts, play builds a MediaPlayerProxy for the uri,
 * registers it with the renderer's MediaPlayers and starts it. The proxy tracks prepared and
 * playWhenPrepared, so commands that arrive during asynchronous preparation are held or ignored
 * and never reach an unprepared MediaPlayer.
 */
package com.pelvorix.android.dlna;

import android.media.MediaPlayer;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.dlna.render.player.MediaPlayers;
import com.pelvorix.dlna.render.player.PlayerBase;
import com.pelvorix.dlna.render.player.PlayerCallback;
import com.pelvorix.dlna.render.player.PlayerProxy;

import java.io.IOException;

/**
 * The players of this phone's renderer. A cast that another device starts is shown to the user
 * to accept or refuse; an accepted one plays here in Android's media player, which the other
 * device then drives.
 */
public class ESMediaPlayers extends MediaPlayers {
    private static final long serialVersionUID = 1L;

    @Override
    public void onPlayerStart(final PlayerBase player) {
        // The values are read here, before posting, so the dialog gets them as they were when the
        // player started, not as the player holds them when the runnable runs.
        final boolean esDevice = player.isEsDevice();
        final String name = player.getDisplayName();
        final String uri = player.getCurrentUri();
        FexApplication.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestCastScreenToTVActivityDialog.start(esDevice, name, uri);
            }
        }, 0);
    }

    /**
     * Plays the accepted uri; the renderer's actions then reach this player.
     */
    public static void play(String uri) {
        try {
            // The constructor can throw from setDataSource; then nothing is registered and the
            // failure is only printed.
            MediaPlayerProxy proxy = new MediaPlayerProxy(uri);
            // Registration comes before play, so the renderer can reach this proxy from the start.
            DlnaManager.getInstance().getMediaPlayers().registerPlayerProxy(proxy);
            proxy.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Android's media player, started once it is prepared. */
    static class MediaPlayerProxy implements PlayerProxy {
        private final MediaPlayer player = new MediaPlayer();
        private boolean prepared;
        /**
         * Holds a play request made before preparation finished; onPrepared starts playback when
         * it is set.
         */
        private boolean playWhenPrepared;
        private float volume = 1f;

        MediaPlayerProxy(String uri) throws IOException {
            player.setDataSource(uri);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (playWhenPrepared) {
                        mp.start();
                    }
                }
            });
            // Preparation runs asynchronously, so prepared stays false until the listener fires,
            // and every method below checks it.
            player.prepareAsync();
        }

        public void play() {
            if (prepared) {
                player.start();
            } else {
                playWhenPrepared = true;
            }
        }

        public void pause() {
            playWhenPrepared = false;
            if (prepared) {
                player.pause();
            }
        }

        public long getPosition() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        public long getDuration() {
            return prepared ? player.getDuration() : 0;
        }

        /**
         * After release both flags are cleared, so position and duration read 0 and seekTo does
         * nothing.
         */
        public void stop() {
            player.release();
            prepared = false;
            playWhenPrepared = false;
        }

        public float getVolume() {
            return volume;
        }

        public void setVolume(float volume) {
            this.volume = volume;
            player.setVolume(volume, volume);
        }

        public void seekTo(long time) {
            if (prepared) {
                // time is in milliseconds, as MediaPlayer.seekTo takes it, narrowed to int.
                player.seekTo((int) time);
            }
        }

        public PlayerCallback getCallback() {
            return null;
        }

        public boolean isPlaying() {
            // Before preparation a pending play request counts as playing, so the controlling
            // device sees the state it asked for.
            return prepared ? player.isPlaying() : playWhenPrepared;
        }
    }
}
