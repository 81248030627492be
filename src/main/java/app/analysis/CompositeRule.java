/*
 * Groups child rules so they are tested together. The mode given at construction picks AND or OR
 * combining, and add fills the list that each built condition reads.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompositeRule extends Rule implements RuleBuilder {
    private int mode;
    private List<Rule> rules = new ArrayList<>();

    public CompositeRule(int mode) {
        this.mode = mode;
    }

    @Override
    public void parseJson(JSONObject data) {
        super.parseJson(data);
    }

    @Override
    public Condition createCondition() {
        Condition condition = null;
        // Mode 1 gives AllOfCondition and mode 2 gives AnyOfCondition. Any other mode yields null,
        // which enclosing groups skip.
        switch (mode) {
            case 1:
                condition = new AllOfCondition(rules);
                break;
            case 2:
                condition = new AnyOfCondition(rules);
                break;
            default:
                break;
        }
        return condition;
    }


    @Override
    public RuleBuilder add(Rule rule) {
        if (rule != null) {
            rules.add(rule);
        }
        return this;
    }
}
