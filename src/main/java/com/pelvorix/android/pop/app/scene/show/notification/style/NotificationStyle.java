/*
 * Contract between a notification style and its caller: check isReady, then call loadContent and
 * wait for the listener, which gets either the built NotificationStyleContent or an error.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.widget.RemoteViews;

/**
 * Builds the views of one scene notification. Loading may be asynchronous (an icon is fetched
 * first), so the result arrives through a listener.
 */
public interface NotificationStyle {

    /**
     * Callers check this before calling loadContent.
     */
    boolean isReady();

    void loadContent(NotificationStyleListener listener);

    /**
     * Receives exactly one call per load.
     */
    interface NotificationStyleListener {
        void onContent(NotificationStyleContent content);

        void onError();
    }

    /**
     * The views to post; bigContentView is null for a style without an expanded form, and alert
     * asks for a heads-up notification.
     */
    class NotificationStyleContent {
        public RemoteViews contentView;
        public RemoteViews bigContentView;
        public boolean alert;
    }
}
