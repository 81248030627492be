/*
 * Contract the full-screen activity drives: check readiness, show, handle back, destroy.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen;

public interface FullScreenController {

    public boolean isReady();

    public void show();

    public void destroy();

    public void handleBack();
}
