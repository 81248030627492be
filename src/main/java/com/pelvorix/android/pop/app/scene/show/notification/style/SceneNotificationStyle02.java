/*
 * Two-image variant of the scene notifications for InfoMessageBoxNotification data. isReady checks
 * the info type and the required fields. loadContent chains two image loads, the background first
 * and then the optional large image, and hands both to deliver. deliver builds the collapsed
 * content through the base buildContent and, when there is a large image, builds a second view
 * from the same createRemoteViews as the expanded view.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelvorix.android.pop.app.messagebox.info.InfoMessageBoxNotification;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

import app.analysis.ImageLoading;

/**
 * 样式02
 * Message box notification: the title over the background image (bgImg), and the large image
 * (bigImg) as the expanded view when one is given. The images are fetched before the content is
 * built; without the background image the notification fails, a failed large image only drops the
 * expanded view.
 */
public class SceneNotificationStyle02 extends SceneNotificationStyle {

    public SceneNotificationStyle02(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    /**
     * Needs the message box info type with a title and a background image url.
     */
    @Override
    public boolean isReady() {
        // The base check keeps the cast and the field reads below away from a null notification.
        if (!super.isReady()) {
            return false;
        }
        if (!(notification instanceof InfoMessageBoxNotification)) {
            return false;
        }
        InfoMessageBoxNotification info = (InfoMessageBoxNotification) notification;
        if (TextUtils.isEmpty(info.title) || TextUtils.isEmpty(info.bgImg)) {
            AppLog.logWarn("========title、bgImg为空");
            return false;
        }
        return true;
    }

    @Override
    public void loadContent(final NotificationStyle.NotificationStyleListener listener) {
        // The cast relies on isReady having returned true; any other info type would make it throw
        // ClassCastException.
        final InfoMessageBoxNotification info = (InfoMessageBoxNotification) notification;
        loadBitmap(info.bgImg, new BitmapCallback() {
            @Override
            public void onBitmap(final Bitmap background) {
                // A failed, cancelled or null background load ends the whole load in onError.
                if (background == null) {
                    listener.onError();
                    return;
                }
                // Without a large image, the collapsed view is delivered alone and bigContentView
                // stays null.
                if (TextUtils.isEmpty(info.bigImg)) {
                    deliver(listener, background, null);
                    return;
                }
                // The second load starts only inside the first callback, so the two requests run
                // one after the other and deliver runs once.
                loadBitmap(info.bigImg, new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap big) {
                        deliver(listener, background, big);
                    }
                });
            }
        });
    }

    /**
     * The collapsed view: title, message when present, and the background image; the button row
     * is shown only with a button text.
     */
    @Override
    protected RemoteViews createRemoteViews(Bitmap iconBitmap) {
        // A null bitmap yields no view; buildContent then returns null and deliver reports
        // onError.
        if (iconBitmap == null) {
            return null;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_style_01);
        remoteViews.setTextViewText(R.id.scene_notifi_txt_title, notification.title);
        // An empty message hides its line instead of leaving an empty text view.
        if (TextUtils.isEmpty(notification.msg)) {
            remoteViews.setViewVisibility(R.id.scene_notifi_txt_desc, View.GONE);
        } else {
            remoteViews.setTextViewText(R.id.scene_notifi_txt_desc, notification.msg);
        }
        if (TextUtils.isEmpty(notification.btn)) {
            remoteViews.setViewVisibility(R.id.scene_notifi_btn, View.GONE);
        } else {
            remoteViews.setTextViewText(R.id.scene_notifi_btn, notification.btn);
        }
        remoteViews.setImageViewBitmap(R.id.scene_notifi_img, iconBitmap);
        return remoteViews;
    }

    private void deliver(NotificationStyle.NotificationStyleListener listener, Bitmap background, Bitmap big) {
        // The background image drives both the collapsed view and the alert flag through the base
        // buildContent.
        NotificationStyleContent content = buildContent(background);
        if (content == null) {
            listener.onError();
            return;
        }
        // A null large image, from a failed or cancelled second load, keeps the notification and
        // only leaves out the expanded view.
        if (big != null) {
            // The expanded view uses the same layout and the same texts, with the large image in
            // place of the background.
            content.bigContentView = createRemoteViews(big);
        }
        listener.onContent(content);
    }

    /**
     * Fetches an image url; the callback gets null when loading fails or is cancelled.
     */
    private static void loadBitmap(String url, final BitmapCallback callback) {
        // Every path calls the callback exactly once, with null on any failure, so callers only
        // need to test for null.
        try {
            ImageLoading.getLoader().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    callback.onBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    callback.onBitmap(null);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    callback.onBitmap(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onBitmap(null);
        }
    }

    /**
     * Lets the two chained image loads share one result path.
     */
    private interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }
}
