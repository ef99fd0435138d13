// Stand-in for the missing framework class ShowNotifier: shows an element on the client.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.Javascript;

/** Shows the element with the given id. */
public class ShowNotifier implements Notifier {
    private final String elementId;

    /** Shows the element with id elementId. */
    public ShowNotifier(String elementId) {
        this.elementId = elementId;
    }

    /** {@code showElement('<id>');} */
    public String emit() {
        return "showElement(" + Javascript.quote(elementId) + ");";
    }
}
