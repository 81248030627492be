/*
 * Config loader for AdIds.adSlot11 that parses scenes into DailyScenesClear.
 */
package app.analysis;

public class DailyScenesLoader extends SceneConfigLoader {
    public DailyScenesLoader() {
        super(AdIds.adSlot11, DailyScenesClear.class);
    }
}
