/*
 * An unlock scene fixed to one lock id. Its readiness and its display come entirely from the
 * parent's checks and flow.
 */
package app.analysis;

public class SummerThemeUnlockScene extends UnlockScene {

    public SummerThemeUnlockScene(int sceneType, int actionType) {
        super(sceneType, actionType);
        this.lockId = "lock_summer_theme";
    }

    @Override
    public boolean isReady() {
        if (super.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDisplay() {
        super.onDisplay();
    }
}
