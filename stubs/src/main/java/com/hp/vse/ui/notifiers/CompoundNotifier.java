// Stand-in for the missing framework class CompoundNotifier: a sequence of notifiers run in the order added.
package com.hp.vse.ui.notifiers;

import java.util.ArrayList;
import java.util.List;

import com.hp.vse.ui.glib.Javascript;

/** Emits its notifiers' JavaScript one after the other, in the order they were added. */
public class CompoundNotifier implements Notifier {
    private final List<Notifier> notifiers = new ArrayList<Notifier>();

    /** Creates an empty sequence. */
    public CompoundNotifier() {
    }

    /** Creates a sequence starting with first. */
    public CompoundNotifier(Notifier first) {
        addNotifier(first);
    }

    /** Appends a notifier (null is ignored). */
    public void addNotifier(Notifier notifier) {
        if (notifier != null) {
            notifiers.add(notifier);
        }
    }

    /** The statements of every notifier, in order. */
    public String emit() {
        StringBuilder b = new StringBuilder();
        for (Notifier n : new ArrayList<Notifier>(notifiers)) {
            b.append(Javascript.statement(n.emit()));
        }
        return b.toString();
    }
}
