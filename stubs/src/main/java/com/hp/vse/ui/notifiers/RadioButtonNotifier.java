// Stand-in for the missing framework class RadioButtonNotifier: selects a radio button on the client.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.Javascript;

/** Checks the radio button with the given HTML id (running its click behaviour). */
public class RadioButtonNotifier implements Notifier {
    private final String buttonId;

    /** Checks the radio button whose id is buttonId (see RadioButtonGroupG.getButtonIdByValue). */
    public RadioButtonNotifier(String buttonId) {
        this.buttonId = buttonId;
    }

    /** Script clicking the button when it is not yet checked. */
    public String emit() {
        return "(function(r){if(r&&!r.checked){r.click();}})(document.getElementById("
            + Javascript.quote(buttonId) + "));";
    }
}
