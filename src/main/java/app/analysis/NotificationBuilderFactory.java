/*
 * One process-wide instance, made by the first getInstance call, creates NotificationCompat
 * builders. createBuilder always goes through ensureChannel first, so the channel exists before
 * anything is posted on it, and createdChannels records which ids are done.
 */
package app.analysis;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands out notification builders bound to a channel. On Android 8 and later the channel is
 * created the first time its id is asked for; the id doubles as the channel name.
 */
public class NotificationBuilderFactory {

    private static NotificationBuilderFactory instance;

    private final Context context;
    private final Set<String> createdChannels = new HashSet<>();

    private NotificationBuilderFactory(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold the
        // first caller's activity; contexts passed to later getInstance calls are ignored.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NotificationBuilderFactory getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationBuilderFactory(context);
        }
        return instance;
    }

    public NotificationCompat.Builder createBuilder(String channelId) {
        ensureChannel(channelId);
        return new NotificationCompat.Builder(context, channelId);
    }

    private synchronized void ensureChannel(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || createdChannels.contains(channelId)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the id is not recorded, so the next call tries again.
        if (manager == null) {
            return;
        }
        // A channel that already exists is left as it is, with its current settings.
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        createdChannels.add(channelId);
    }
}
