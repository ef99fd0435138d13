// Stand-in for the missing framework class Not: negation of a condition.
package com.hp.vse.ui.conditions;

/** True when the wrapped condition is false. */
public class Not implements Condition {
    private final Condition condition;

    /** Negates condition. */
    public Not(Condition condition) {
        this.condition = condition;
    }

    /** {@code (!(c))} */
    public String emit() {
        return "(!(" + condition.emit() + "))";
    }
}
