/*
 * A scene result with two independent flags, both false until a scene sets them.
 */
package app.analysis;

public class DualBooleanResult extends SceneResult {

    public boolean flagFirst = false;
    public boolean flagSecond = false;
}
