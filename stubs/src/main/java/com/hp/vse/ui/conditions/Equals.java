// Stand-in for the missing framework class Equals: equality of two client-side values.
package com.hp.vse.ui.conditions;

import com.hp.vse.ui.glib.Javascript;
import com.hp.vse.ui.notifiers.Notifier;

/** True when two JavaScript expressions (or an expression and a string) are equal ({@code ==}). */
public class Equals implements Condition {
    private final Notifier left;
    private final Notifier right;
    private final String literal;

    /** left == right, both expressions emitted by notifiers. */
    public Equals(Notifier left, Notifier right) {
        this.left = left;
        this.right = right;
        this.literal = null;
    }

    /** left == the string literal. */
    public Equals(Notifier left, String literal) {
        this.left = left;
        this.right = null;
        this.literal = literal == null ? "" : literal;
    }

    /** {@code ((l) == (r))} */
    public String emit() {
        String r = right != null ? right.emit() : Javascript.quote(literal);
        return "((" + left.emit() + ") == (" + r + "))";
    }
}
