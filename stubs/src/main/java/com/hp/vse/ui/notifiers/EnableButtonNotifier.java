// Stand-in for the missing framework class EnableButtonNotifier: enables a button on the client.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.Javascript;

/** Enables the given button. */
public class EnableButtonNotifier implements Notifier {
    private final String buttonName;

    /** Enables button. */
    public EnableButtonNotifier(ButtonG button) {
        this.buttonName = button.getName();
    }

    /** Clears the button element's disabled flag. */
    public String emit() {
        return "(function(b){if(b){b.disabled=false;}})(document.getElementById("
            + Javascript.quote(buttonName) + "));";
    }
}
