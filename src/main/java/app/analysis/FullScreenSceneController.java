/*
 * Tracks one full-screen scene: start reports that the screen was shown, and onResult reports a
 * close or open click from the result code. openActivity either asks the hosting full-screen
 * activity to create its shortcut or launches the file explorer. Both fields are set once in the
 * constructor and read by every later call.
 */
package app.analysis;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenActivity;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenStats;
import com.pelvorix.android.pop.view.FileExplorerActivity;

public class FullScreenSceneController implements SceneController {

    protected Context context;

    protected InfoShowSceneFullScreen screen;

    public FullScreenSceneController(Context context, InfoShowSceneFullScreen screen) {
        this.context = context;
        this.screen = screen;
    }

    @Override
    public boolean isValid() {
        // Only the screen info is checked, and start and onResult dereference it, so they should
        // run only after this returns true.
        return screen != null;
    }

    @Override
    public void start() {
        SceneFullScreenStats.reportShow(screen.style, screen.feature);
    }

    @Override
    public void onResult(SceneResult result) {
        if (result == null) {
            return;
        }

        // Result code 2 means the screen was closed
        if (result.code == 2) {
            SceneFullScreenStats.reportCloseClick(screen.style, screen.feature);
        } else {
            // Any code other than 2, including the default 0, counts as an open click.
            SceneFullScreenStats.reportOpenClick(screen.style, screen.feature);
        }

    }

    @Override
    public void stop() {
    }

    public void openActivity() {
        if (context instanceof SceneFullScreenActivity) {
            SceneFullScreenActivity act = (SceneFullScreenActivity) context;
            act.createDiskAnalysisShortcut();
        } else {
            // When the context is not the full-screen activity, a new explorer activity is started
            // with a splash extra.
            Intent intent = new Intent(context, FileExplorerActivity.class);
            intent.putExtra("splash", "show_app");
            this.context.startActivity(intent);
        }

    }
}
