/*
 * Supplies the path rules as one static array created once. getPathRules returns that same array
 * on every call, and because its length is zero, any loop over it checks nothing.
 */
package com.pelvorix.android.pop.utils;

/**
 * The paths whose file events the new-file notice skips, each a path or, with prefix, every path
 * below it. No file of the app sets any, so there are none.
 */
public class ScanFilterConfig {

    private static final PathRule[] RULES = new PathRule[0];

    public static class PathRule {
        public final String path;
        public final boolean prefix;

        public PathRule(String path, boolean prefix) {
            this.path = path;
            this.prefix = prefix;
        }
    }

    public static PathRule[] getPathRules() {
        return RULES;
    }
}
