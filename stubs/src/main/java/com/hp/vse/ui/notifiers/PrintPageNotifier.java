// Stand-in for the missing framework class PrintPageNotifier: opens the browser's print dialog.
package com.hp.vse.ui.notifiers;

/** Prints the page. */
public class PrintPageNotifier implements Notifier {
    /** Creates the notifier. */
    public PrintPageNotifier() {
    }

    /** {@code window.print();} */
    public String emit() {
        return "window.print();";
    }
}
