/*
 * Scene group whose daily-limit check always returns true.
 */
package app.analysis;

public class UnlimitedScene extends SceneGroup {
    public UnlimitedScene(int sceneType) {
        super(sceneType);
    }

    @Override
    protected boolean checkDailyLimit() {
        return true;
    }
}
