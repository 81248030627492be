/*
 * A single lookup that returns the SceneBase for a scene value.
 */
package app.analysis;

public interface SceneRuleProvider {

    SceneBase getRule(int sceneScene);
}
