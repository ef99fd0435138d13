// Stand-in for the missing framework class SetFieldValueNotifier: sets a form field to a literal value on the client.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.Javascript;

/** Sets a form field (by name, or the given hidden input) to a fixed value. */
public class SetFieldValueNotifier implements Notifier {
    private final String fieldName;
    private final String value;

    /** Sets the field named fieldName to value. */
    public SetFieldValueNotifier(String fieldName, String value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    /** Sets the given hidden input to value. */
    public SetFieldValueNotifier(HiddenInputG field, String value) {
        this(field.getName(), value);
    }

    /** {@code setValue('<field>','<value>');} */
    public String emit() {
        return "setValue(" + Javascript.quote(fieldName) + "," + Javascript.quote(value) + ");";
    }
}
