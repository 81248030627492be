/*
 * Holds string constants for remote configs; the private constructor keeps the class from being
 * instantiated.
 */
package app.analysis;

/**
 * Names of remote configs that are not among the numbered AdIds slots. Each value is the name the
 * config server knows the config by, and keys the loader in MessageBoxRegistry.
 */
public final class ConfigIds {

    /** Settings of the rate dialog (trigger counts, switches, scene version). */
    public static final String RATE_DIALOG = "rate_dialog";

    private ConfigIds() {
    }
}
