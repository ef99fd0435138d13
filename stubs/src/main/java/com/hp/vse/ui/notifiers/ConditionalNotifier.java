// Stand-in for the missing framework class ConditionalNotifier: runs one notifier or another by a client-side condition.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.conditions.Condition;
import com.hp.vse.ui.glib.Javascript;

/** Emits {@code if (condition) {ifTrue} else {ifFalse}}. */
public class ConditionalNotifier implements Notifier {
    private final Condition condition;
    private final Notifier ifTrue;
    private final Notifier ifFalse;

    /** Runs ifTrue when condition holds. */
    public ConditionalNotifier(Condition condition, Notifier ifTrue) {
        this(condition, ifTrue, null);
    }

    /** Runs ifTrue when condition holds, else ifFalse. */
    public ConditionalNotifier(Condition condition, Notifier ifTrue, Notifier ifFalse) {
        this.condition = condition;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    /** The if statement. */
    public String emit() {
        StringBuilder b = new StringBuilder();
        b.append("if (").append(condition.emit()).append(") {");
        if (ifTrue != null) {
            b.append(Javascript.statement(ifTrue.emit()));
        }
        b.append("}");
        if (ifFalse != null) {
            b.append(" else {");
            b.append(Javascript.statement(ifFalse.emit()));
            b.append("}");
        }
        return b.toString();
    }
}
