// Stand-in for the missing framework interface Condition: a client-side boolean test.
package com.hp.vse.ui.conditions;

/** A client-side boolean: emits a JavaScript boolean expression. */
public interface Condition {
    /** The JavaScript boolean expression. */
    String emit();
}
