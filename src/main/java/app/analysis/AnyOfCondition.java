/*
 * Combines rules with OR, building a fresh condition from each rule on every check and stopping at
 * the first one that is met.
 */
package app.analysis;

import java.util.List;

public class AnyOfCondition implements Condition {
    private List<Rule> rules;

    public AnyOfCondition(List<Rule> rules) {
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
            // Rules that build no condition are skipped; if none is met, the result is false.
            if (condition == null) {
                continue;
            }
            if (condition.isSatisfied()) {
                return true;
            }
        }
        return false;
    }

}
