/*
 * A SceneTask whose defaults, set during construction, give it fresh InfoShowRule configs for both
 * new and old users.
 */
package app.analysis;

public class NewUserSceneTask extends SceneTask {
    public NewUserSceneTask() {
        super();
    }

    public NewUserSceneTask(boolean disable) {
        super(disable);
    }

    @Override
    protected void initDefaults(boolean disable) {
        super.initDefaults(disable);
        newUserConfig = new InfoShowRule();
        oldUserConfig = new InfoShowRule();
    }
}
