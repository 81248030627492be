/*
 * As static final constants they cannot be switched on at run time; turning the logs on means
 * changing the values here.
 */
package app.analysis;

/**
 * Switches for the download library's log lines: DEBUG for its steps and failures, VERBOSE for
 * headers and file details. Both are off in this build.
 */
public final class DebugConfig {
    public static final boolean DEBUG = false;
    public static final boolean VERBOSE = false;

    private DebugConfig() {
    }
}
