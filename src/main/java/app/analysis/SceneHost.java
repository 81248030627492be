/*
 * Single-method interface that gives views the context of the screen hosting them.
 */
package app.analysis;

import android.content.Context;

/**
 * A screen that hosts themed views; inflated views are themed against its context.
 */
public interface SceneHost {
    Context getHostContext();
}
