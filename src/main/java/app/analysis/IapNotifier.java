/*
 * Posts a notification built on a custom layout. Its title and description come from the two
 * string resource ids passed in, a tap opens FileExplorerActivity, and the notification clears
 * itself when tapped. The builder comes from NotificationBuilderFactory under the "general_remind"
 * key.
 */
package app.analysis;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.file.android.filemanaget.R;

public class IapNotifier {

	public static void showIapNotification(Context context, int title, int content) {
		Resources res = context.getResources();
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_iap_success);
		contentView.setTextViewText(R.id.title, res.getString(title));
		contentView.setTextViewText(R.id.description, res.getString(content));
		Intent notificationIntent = new Intent(context, FileExplorerActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
		// update it, rather than creating new ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = NotificationBuilderFactory.getInstance(FexApplication.getInstance())
				.createBuilder("general_remind")
				.setCustomContentView(contentView)
				.setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.logo_pelvorix).setAutoCancel(true);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// The layout id doubles as the notification id, so a second call replaces a notification
		// from this method that is still showing, instead of adding another.
		notificationManager.notify(R.layout.notification_iap_success, mBuilder.build());
	}
}
