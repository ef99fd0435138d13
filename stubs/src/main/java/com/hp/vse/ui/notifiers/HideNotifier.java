// Stand-in for the missing framework class HideNotifier: hides an element on the client.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.Javascript;

/** Hides the element with the given id. */
public class HideNotifier implements Notifier {
    private final String elementId;

    /** Hides the element (usually a gadget or div name) with id elementId. */
    public HideNotifier(String elementId) {
        this.elementId = elementId;
    }

    /** {@code hideElement('<id>');} */
    public String emit() {
        return "hideElement(" + Javascript.quote(elementId) + ");";
    }
}
