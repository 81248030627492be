/*
 * Config loader for AdIds.adSlot9 that parses scenes into FsScenesConfig.
 */
package app.analysis;

public class FsScenesLoader extends SceneConfigLoader {
    public FsScenesLoader() {
        super(AdIds.adSlot9, FsScenesConfig.class);
    }
}
