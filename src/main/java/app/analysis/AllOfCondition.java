/*
 * Combines rules with AND, building a fresh condition from each rule on every check; a null or
 * empty list fails.
 */
package app.analysis;

import java.util.List;

public class AllOfCondition implements Condition {
    private List<Rule> rules;

    public AllOfCondition(List<Rule> rules) {
        this.rules = rules;
    }

    @Override
    public boolean isSatisfied() {
        if (rules == null || rules.size() <= 0) {
            return false;
        }
        Condition condition;
        for (Rule rule : rules) {
            condition = rule.createCondition();
            // Rules that build no condition are skipped, so a list holding only such rules passes.
            if (condition == null) {
                continue;
            }
            if (!condition.isSatisfied()) {
                return false;
            }
        }
        return true;
    }

}
