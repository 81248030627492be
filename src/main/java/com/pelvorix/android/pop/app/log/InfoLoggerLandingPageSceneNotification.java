/*
 * Extends the style 01 show-scene notification data with no fields of its own; only the
 * constructor differs, so a fresh instance carries no highlight range.
 */
package com.pelvorix.android.pop.app.log;

import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;

/**
 * Notification data of the log landing page scene: the style 01 fields (colors, visibility and the
 * highlighted file size range in the title), filled by {@link LandingPageNotificationStyler}.
 */
public class InfoLoggerLandingPageSceneNotification extends SceneNotificationStyle01.InfoShowSceneNotificationStyle01 {

    /**
     * A value of -1 for both start and end means the title has no highlighted span.
     */
    public InfoLoggerLandingPageSceneNotification() {
        // No highlight until the styler sets a range.
        start = -1;
        end = -1;
    }
}
