// Stand-in for the missing framework interface Notifier: a piece of client-side behaviour as JavaScript.
package com.hp.vse.ui.notifiers;

/** Client-side behaviour: emits JavaScript (statements, or an expression when used inside a Condition). */
public interface Notifier {
    /** The JavaScript text. */
    String emit();
}
