/*
 * Holds the engine name that makes ArchiveFactory skip its extension check.
 */
package app.analysis;

/**
 * Names of the archive engines that ArchiveFactory.openWithEngine can be asked for.
 */
public class ArchiveEngines {
    public static final String SEVEN_ZIP = "7zip";
}
