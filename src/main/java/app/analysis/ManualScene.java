/*
 * Forwards to another scene named by setPendingType and setPendingAction. show asks SceneManager
 * to show that pair and passes the result to the callback, or reports false at once when either
 * value is zero or negative. Both values are cleared after each attempt, so they must be set again
 * before the next show. Because show is overridden, canShow never runs.
 */
package app.analysis;

public class ManualScene extends SceneBase {
    private int pendingType;
    private int pendingAction;

    public ManualScene() {
        super(10000, 100);
        dailyLimit = -1;
        config = new DefaultSceneConfig();
    }

    @Override
    public void show(boolean screenOff) {
        if (pendingType <= 0 || pendingAction <= 0) {
            finishCallback(false);
            pendingType = 0;
            pendingAction = 0;
        } else {
            SceneManager.getInstance().showScene(pendingType, pendingAction, new StateListener() {
                @Override
                public void onStateChanged(boolean shown) {
                    finishCallback(shown);
                    pendingType = 0;
                    pendingAction = 0;
                }
            });
        }
        // Selection is reset right after the request, before any result arrives.
        SceneManager.getInstance().resetSelection();
    }

    public void setPendingType(int type) {
        pendingType = type;
    }

    public void setPendingAction(int action) {
        pendingAction = action;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void saveRecord() {
        // do nothing
    }


    private class DefaultSceneConfig extends SceneTask {
        public DefaultSceneConfig() {
            this.mode = 1;
            settings = new NewUserRule();
        }
    }
}
