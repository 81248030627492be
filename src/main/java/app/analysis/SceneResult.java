/*
 * Base result passed back from a scene; code starts at 0, and subclasses add payload fields.
 */
package app.analysis;

public class SceneResult {
    public int code = 0;
}
