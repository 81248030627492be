/*
 * Posts or removes one ongoing player notification under a fixed id, through a single shared
 * instance. show() builds the notification from the last music path in settings and the
 * "music_player" channel builder, with a tap that opens the audio player activity. hide() cancels
 * the same id. Calling show() again replaces the posted notification, because the id never
 * changes.
 */
package com.pelvorix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.PopSettings;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.util.PathUtils;

import app.analysis.NotificationBuilderFactory;

/**
 * The ongoing notification of the music player while it plays with no screen of its own in front:
 * it names the track played last and opens the player when tapped.
 */
public class PlayerNotification {
    /**
     * Both show() and hide() use this id, so hide() removes exactly what show() posted.
     */
    private static final int ID = 0x5a1d;
    private static PlayerNotification instance;

    public static synchronized PlayerNotification getInstance() {
        if (instance == null) {
            instance = new PlayerNotification();
        }
        return instance;
    }

    public void show() {
        Context context = FexApplication.getInstance();
        String path = PopSettings.getInstance().getLastMusicPath();
        // The activity is started from outside any activity, which needs the new-task flag.
        Intent open = new Intent(context, PopAudioPlayer.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The text is the file name of the last path, or empty when no track is recorded.
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and updates it on each
        // show.
        Notification notification = NotificationBuilderFactory.getInstance(context).createBuilder("music_player")
                .setSmallIcon(R.drawable.toolbar_music)
                .setContentTitle(context.getString(R.string.audio_player_title))
                .setContentText(path == null ? "" : PathUtils.getFileName(path))
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .build();
        manager(context).notify(ID, notification);
    }

    public void hide() {
        manager(FexApplication.getInstance()).cancel(ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
