// Stand-in for the missing framework class GetFieldValueNotifier: a JavaScript expression giving a field's value.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.Javascript;

/** Expression: the current value of the named form field (for a radio group, the checked value). */
public class GetFieldValueNotifier implements Notifier {
    private final String fieldName;

    /** The value of the field named fieldName. */
    public GetFieldValueNotifier(String fieldName) {
        this.fieldName = fieldName;
    }

    /** {@code getValue('<field>')} */
    public String emit() {
        return "getValue(" + Javascript.quote(fieldName) + ")";
    }
}
