/*
 * Adds a child rule and returns the builder so that calls can be chained.
 */
package app.analysis;

public interface RuleBuilder {
    RuleBuilder add(Rule rule);
}
