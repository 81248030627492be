/*
 * A single check that reports whether a rule's test holds right now.
 */
package app.analysis;

public interface Condition {
    boolean isSatisfied();
}
