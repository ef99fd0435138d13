// Stand-in for the missing framework class Contains: tests a client-side value against a regular expression.
package com.hp.vse.ui.conditions;

import com.hp.vse.ui.notifiers.Notifier;

/** True when the value expression is not null and matches a JavaScript regex literal such as "/^d.+/". */
public class Contains implements Condition {
    private final Notifier value;
    private final String regexLiteral;

    /** value matches regexLiteral (a JavaScript regular expression literal). */
    public Contains(Notifier value, String regexLiteral) {
        this.value = value;
        this.regexLiteral = regexLiteral;
    }

    /** {@code (function(v){return v!=null && /re/.test(v);})(value)} */
    public String emit() {
        return "(function(v){return v!=null&&(" + regexLiteral + ").test(String(v));})(" + value.emit() + ")";
    }
}
