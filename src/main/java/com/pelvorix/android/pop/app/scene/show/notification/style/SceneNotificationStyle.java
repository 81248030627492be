/*
 * Common loading path of the scene notification styles. loadContent picks the icon source,
 * buildContent turns the bitmap into NotificationStyleContent through the subclass's
 * createRemoteViews, and deliver turns a null result into onError. show adapts that result to the
 * class's own listener, where onError becomes onFailure. The context and notification set in the
 * constructor are shared with subclasses, which may override isReady and loadContent.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

import app.analysis.ImageLoading;

/**
 * Base of the scene notification styles. It loads the scene's icon (from its URL, else from
 * iconId) and hands the bitmap to createRemoteViews; a missing or failed icon ends in failure.
 */
public abstract class SceneNotificationStyle implements NotificationStyle {

    protected Context context;
    protected InfoShowSceneNotification notification;

    public SceneNotificationStyle(Context context, InfoShowSceneNotification notification) {
        this.context = context;
        this.notification = notification;
    }

    /**
     * Builds the content view from the loaded icon; null means the content cannot be built.
     */
    protected abstract RemoteViews createRemoteViews(Bitmap iconBitmap);

    @Override
    public boolean isReady() {
        return context != null && notification != null;
    }

    /**
     * This is an alias of isReady, so a subclass's stricter isReady applies here too.
     */
    public boolean canShow() {
        return isReady();
    }

    /**
     * Loads the content and reports it, or the failure, to the listener.
     */
    public void show(final NotificationStyleListener listener) {
        // Each outcome of loadContent is forwarded once, so the outer listener also receives
        // exactly one call.
        loadContent(new NotificationStyle.NotificationStyleListener() {
            @Override
            public void onContent(NotificationStyleContent content) {
                listener.onContent(content);
            }

            @Override
            public void onError() {
                listener.onFailure();
            }
        });
    }

    @Override
    public void loadContent(final NotificationStyle.NotificationStyleListener listener) {
        // A URL wins over iconId when both are set; a null or empty icon string falls through to
        // the resource.
        if (!TextUtils.isEmpty(notification.icon)) {
            try {
                // The image loader calls back later, so the listener may be called after this
                // method has returned.
                ImageLoading.getLoader().loadImage(notification.icon, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        deliver(listener, buildContent(loadedImage));
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        listener.onError();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        listener.onError();
                    }
                });
            } catch (Exception e) {
                // An exception while starting the load still ends in a single onError call, which
                // keeps the one-call rule.
                e.printStackTrace();
                listener.onError();
            }
        } else if (notification.iconId > 0) {
            // The resource is decoded on the calling thread, so this branch delivers its result
            // before returning.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), notification.iconId);
            deliver(listener, buildContent(icon));
        } else {
            listener.onError();
        }
    }

    /**
     * Null when createRemoteViews builds no view; a heads-up scene makes the content alert.
     */
    protected NotificationStyleContent buildContent(Bitmap iconBitmap) {
        // If a subclass returns null, for example when it gets no bitmap, deliver turns the load
        // into onError.
        RemoteViews views = createRemoteViews(iconBitmap);
        if (views == null) {
            return null;
        }
        // bigContentView stays null here; subclasses that have an expanded view fill it in
        // afterwards.
        NotificationStyleContent content = new NotificationStyleContent();
        content.contentView = views;
        content.alert = notification.isHeadUp;
        return content;
    }

    /**
     * Every built result passes through this null check, so the listener never receives null
     * content.
     */
    private static void deliver(NotificationStyle.NotificationStyleListener listener, NotificationStyleContent content) {
        if (content == null) {
            listener.onError();
        } else {
            listener.onContent(content);
        }
    }

    /**
     * Listener of show: content once built, or failure.
     */
    public interface NotificationStyleListener {
        void onContent(NotificationStyleContent content);

        void onFailure();
    }
}
