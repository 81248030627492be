/*
 * A scene result carrying one text value, which stays null until a scene assigns it.
 */
package app.analysis;

public class StringResult extends SceneResult {

    public String text;

}
