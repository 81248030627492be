/*
 * Passes unless the top activity from BaseActivity is a splash, scene dialog, scene full-screen or
 * guide page activity.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.pop.app.GuidePageActivity;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenActivity;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.util.AppLog;

public class TopActivityCondition implements Condition {
    @Override
    public boolean isSatisfied() {
        Activity activity = BaseActivity.getTopActivity();
        // The activity is logged on every check, before any test runs.
        AppLog.logWarn("===== TopActivityCondition: " + activity);
        // A null top activity matches no instanceof test, so it passes.
        if (activity instanceof NewSplashActivity) {
            return false;
        }
        if (activity instanceof SceneDialogActivity) {
            return false;
        }
        if (activity instanceof SceneFullScreenActivity) {
            return false;
        }

        if (activity instanceof GuidePageActivity) {
            return false;
        }

        return true;
    }
}
