/*
 * Turns an InfoShowSceneNotification into a NotificationSceneController. The first view provider
 * that supports its sceneActionType creates the content, and the first style provider that
 * supports its notificationStyle creates the style; the two are then combined. The factory is a
 * lazily created singleton whose provider lists are filled once at construction. It keeps one
 * controller per notification id, so repeated notifications reuse the same object.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pelvorix.android.pop.app.log.LogSceneNotificationProvider;

public class SceneNotificationFactory {

    private static volatile SceneNotificationFactory instance;

    private List<SceneNotificationProvider> viewCreators = new ArrayList<>();
    private List<NotificationStyleProvider> styleCreators = new ArrayList<>();
    /**
     * Keyed by the id that the notification content reports; entries are added here but never
     * removed, and all access goes through the synchronized createNotification.
     */
    private final Map<Integer, NotificationSceneController> notificationCache = new HashMap<>();

    private SceneNotificationFactory() {
        registerViewCreators();
        registerStyleCreators();
    }

    public static SceneNotificationFactory getInstance() {
        if (instance == null) {
            synchronized (SceneNotificationFactory.class) {
                if (instance == null) {
                    instance = new SceneNotificationFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null on null input, or when no provider matches the action type or the style; a
     * cached controller is updated only after both parts exist.
     */
    public synchronized NotificationSceneController createNotification(Context context, InfoShowSceneNotification notification) {
        if (context == null || notification == null) return null;
        NotificationSceneBase base = null;

        for (SceneNotificationProvider p : viewCreators) {
            if (p.supportsType(notification.sceneActionType)) {
                base = p.createNotification(context, notification);
                break;
            }
        }
        if (base == null) {
            return null;
        }

        SceneNotificationStyle style = null;
        for (NotificationStyleProvider p : styleCreators) {
            if (p.supportsType(notification.notificationStyle)) {
                style = p.createStyle(context, notification);
                break;
            }
        }
        if (style == null) {
            return null;
        }

        // One controller per notification id, reused for later notifications with the same id.
        int notificationId = base.getNotificationId();
        NotificationSceneController builder = notificationCache.get(notificationId);
        if (builder == null) {
            builder = new NotificationSceneController(context, base, style);
            notificationCache.put(notificationId, builder);
        } else {
            // An existing controller is rebound to the new context, content and style rather than
            // replaced, so any caller still holding it sees the latest scene.
            builder.setup(context, base, style);
        }

        return builder;
    }

    /**
     * Providers are tried in this order and the first match wins, so an earlier provider shadows
     * later ones for any type both support.
     */
    private void registerViewCreators() {
        viewCreators.add(new AnalysisNotificationProvider());
        viewCreators.add(new NewFileNotificationProvider());
        viewCreators.add(new UnlockNotificationProvider());
        viewCreators.add(new MessageBoxNotificationProvider());
        viewCreators.add(new LogNotificationProvider());
        viewCreators.add(new LogSceneNotificationProvider());
        viewCreators.add(new DefaultSceneNotificationProvider());
    }

    private void registerStyleCreators() {
        styleCreators.add(new NotificationStyle01Provider());
        styleCreators.add(new NotificationStyle02Provider());
        styleCreators.add(new NotificationStyle03Provider());
        styleCreators.add(new NotificationStyle04Provider());
    }
}
