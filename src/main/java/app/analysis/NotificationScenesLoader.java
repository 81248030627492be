/*
 * Config loader for AdIds.adSlot7 that parses scenes into NotificationScenesConfig.
 */
package app.analysis;

public class NotificationScenesLoader extends SceneConfigLoader {
    public NotificationScenesLoader() {
        super(AdIds.adSlot7, NotificationScenesConfig.class);
    }
}
