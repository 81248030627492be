/*
 * A progress notification that keeps only one of its kind visible: before showing, it cancels the
 * id stored in FeatureSettings, then stores its own id. It also remembers the last content intent
 * that was set.
 */
package app.analysis;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.ui.notification.ProgressNotification;

public class FileNotification extends ProgressNotification {

    public Intent lastIntent;

    public FileNotification(Context context, boolean vibrate, boolean ring) {
        super(context, vibrate, ring);
    }

    @Override
    public void show() {
        FeatureSettings featureSettings = FeatureSettings.getInstance();
        // -1 means no id is stored. For example, with 7 stored and this id 9, it cancels 7, shows
        // 9, and stores 9.
        int lastId = featureSettings.getLastNotificationId(-1);
        if(lastId != -1){
            notificationManager.cancel(lastId);
        }
        super.show();
        featureSettings.setLastNotificationId(this.getId());
    }

    /**
     * Adds Notification flags (such as 1, FLAG_SHOW_LIGHTS) to the ones already set.
     */
    public void setFlags(int flags) {
        // Bitwise OR, so flags only accumulate; this method cannot clear one.
        this.flags |= flags;
    }

    @Override
    public void setContentIntent(Intent intent, boolean isBroadCast) {
        super.setContentIntent(intent, isBroadCast);
        // Recorded after the base class has applied the intent.
        lastIntent = intent;
    }
}
