// Stand-in for the missing framework class FocusInputNotifier: puts the keyboard focus on a field or button.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.Javascript;

/** Focuses a form field (by name or id) or a button; optionally selects the field's text. */
public class FocusInputNotifier implements Notifier {
    private final String name;
    private final boolean selectText;

    /** Focuses the field named fieldName. */
    public FocusInputNotifier(String fieldName) {
        this(fieldName, false);
    }

    /** Focuses the field named fieldName and, when selectText, selects its text. */
    public FocusInputNotifier(String fieldName, boolean selectText) {
        this.name = fieldName;
        this.selectText = selectText;
    }

    /** Focuses button. */
    public FocusInputNotifier(ButtonG button) {
        this(button.getName(), false);
    }

    /** Script focusing the element (nothing when it is absent, hidden or disabled). */
    public String emit() {
        String n = Javascript.quote(name);
        return "(function(){var e=document.getElementById(" + n + ")||document.getElementsByName(" + n + ")[0];"
            + "if(e&&!e.disabled&&e.focus){try{e.focus();" + (selectText ? "if(e.select){e.select();}" : "")
            + "}catch(x){}}})();";
    }
}
