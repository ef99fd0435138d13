// Stand-in for the missing framework class SimpleNotifier: a notifier that emits the given JavaScript verbatim.
package com.hp.vse.ui.notifiers;

/** Emits the JavaScript given at construction unchanged. */
public class SimpleNotifier implements Notifier {
    private final String javascript;

    /** Creates a notifier emitting javascript as it is (null emits nothing). */
    public SimpleNotifier(String javascript) {
        this.javascript = javascript;
    }

    /** The JavaScript given at construction. */
    public String emit() {
        return javascript == null ? "" : javascript;
    }
}
