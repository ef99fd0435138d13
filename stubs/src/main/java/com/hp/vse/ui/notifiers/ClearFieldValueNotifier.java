// Stand-in for the missing framework class ClearFieldValueNotifier: empties a form field on the client.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.Javascript;

/** Sets the named form field to the empty string. */
public class ClearFieldValueNotifier implements Notifier {
    private final String fieldName;

    /** Clears the field named fieldName. */
    public ClearFieldValueNotifier(String fieldName) {
        this.fieldName = fieldName;
    }

    /** {@code setValue('<field>','');} */
    public String emit() {
        return "setValue(" + Javascript.quote(fieldName) + ",'');";
    }
}
