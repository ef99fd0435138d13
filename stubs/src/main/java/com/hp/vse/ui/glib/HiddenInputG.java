// Stand-in for the missing framework class HiddenInputG: a hidden form field whose value lives in the context state.
package com.hp.vse.ui.glib;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * {@code <input type="hidden">} named after the gadget. Its value is the context state under the gadget name
 * (posted values come back there); the initial value is stored when no state exists yet. The static
 * {@link Gadget#get(Context, String)} (HiddenInputG.get) returns null when nothing is stored.
 */
public class HiddenInputG extends Gadget {
    private final String initialValue;

    /** A hidden field; initialValue is stored as its state when it has none yet. */
    public HiddenInputG(Context context, String name, String initialValue) {
        super(context, name);
        this.initialValue = initialValue;
        if (name != null && initialValue != null && context.getState(name) == null) {
            context.setProperty(name, initialValue);
        }
    }

    /** Sets the value (stored in the state); null leaves the value as it is. */
    public void setValue(String value) {
        if (value != null) {
            getContext().setProperty(getName(), value);
        }
    }

    /** The current value if it was set (or posted), else the initial value. */
    public String getValue() {
        String v = WidgetDom.str(getContext().getState(getName()));
        return v != null ? v : initialValue;
    }

    /** Renders the input. */
    @Override
    public NodeList getNodeList(Document document) {
        return WidgetDom.single(document, WidgetDom.hidden(document, getName(), getValue()));
    }
}
