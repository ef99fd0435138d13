// Stand-in for the missing framework class Or: disjunction of two conditions.
package com.hp.vse.ui.conditions;

/** True when either condition is true. */
public class Or implements Condition {
    private final Condition a;
    private final Condition b;

    /** a or b. */
    public Or(Condition a, Condition b) {
        this.a = a;
        this.b = b;
    }

    /** {@code ((a) || (b))} */
    public String emit() {
        return "((" + a.emit() + ") || (" + b.emit() + "))";
    }
}
