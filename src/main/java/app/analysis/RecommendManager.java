/*
 * Binds the switched config loader to the adSlot19 key, so loading, storing and fetching all come
 * from the base classes.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader of the app recommendation config for slot adSlot19, which the app property dialog looks
 * up in MessageBoxRegistry. The parsed response holds the config's "datas" object while the config
 * is switched on; a config that fails to parse or is switched off gives null, so nothing is
 * recommended.
 */
public class RecommendManager extends SwitchedConfigLoader {

    public RecommendManager() {
        super(AdIds.adSlot19);
    }

    /**
     * The recommendations shown beside the APK of packageName. Recommendations are an ad service,
     * here a plain stand-in: there are none.
     */
    public List<RecommendItem> getRecommends(String packageName) {
        // packageName is ignored; each call returns a new empty, modifiable list, so a caller that
        // adds to it changes no later result.
        return new ArrayList<>();
    }
}
