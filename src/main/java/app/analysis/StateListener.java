/*
 * Callback that receives a boolean active flag on each state change.
 */
package app.analysis;

public interface StateListener {
    void onStateChanged(boolean active);
}
