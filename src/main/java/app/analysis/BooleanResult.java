/*
 * A scene result that carries one yes/no outcome on top of the inherited code; it is false by
 * default.
 */
package app.analysis;

public class BooleanResult extends SceneResult {
    public boolean flag = false;
}
