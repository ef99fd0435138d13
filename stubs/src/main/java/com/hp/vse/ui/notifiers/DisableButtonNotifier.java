// Stand-in for the missing framework class DisableButtonNotifier: disables a button on the client.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.Javascript;

/** Disables the given button. */
public class DisableButtonNotifier implements Notifier {
    private final String buttonName;

    /** Disables button. */
    public DisableButtonNotifier(ButtonG button) {
        this.buttonName = button.getName();
    }

    /** Sets the button element's disabled flag. */
    public String emit() {
        return "(function(b){if(b){b.disabled=true;}})(document.getElementById("
            + Javascript.quote(buttonName) + "));";
    }
}
