// Stand-in for the missing framework class True2: the always-true condition.
package com.hp.vse.ui.conditions;

/** Always true. */
public class True2 implements Condition {
    /** Creates the condition. */
    public True2() {
    }

    /** {@code true} */
    public String emit() {
        return "true";
    }
}
