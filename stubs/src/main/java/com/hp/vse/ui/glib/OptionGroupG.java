// Stand-in for the missing framework class OptionGroupG: a group of radio buttons sharing one form field.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.notifiers.CompoundNotifier;
import com.hp.vse.ui.notifiers.Notifier;

/**
 * A group of radio buttons whose form field (and state key) is the group name; its value is the selected
 * button's value. Buttons are gadgets of their own ({@link RButtonG}) placed anywhere on the page; the group
 * itself renders all of them one per line.
 */
public class OptionGroupG extends Gadget {

    /** One radio button of the group; its HTML id is {@code <group>_rb<index>}. */
    public class RButtonG extends Gadget {
        private final String label;
        private final String value;
        private final String description;
        private final List<Notifier> selectNotifiers = new ArrayList<Notifier>();

        RButtonG(String id, String label, String value, String description) {
            super(OptionGroupG.this.getContext(), id);
            this.label = label;
            this.value = value;
            this.description = description;
        }

        /** Adds a notifier run when this button is selected. */
        public void addSelectNotifier(Notifier notifier) {
            if (notifier != null) {
                selectNotifiers.add(notifier);
            }
        }

        /** Renders the radio input and its label. */
        @Override
        public NodeList getNodeList(Document document) {
            Element span = document.createElement("span");
            span.setAttribute("class", "radioButton");
            Element rb = WidgetDom.input(document, "radio", OptionGroupG.this.getName(), getName(),
                value == null ? "" : value);
            if (value != null && value.equals(OptionGroupG.this.getValue())) {
                rb.setAttribute("checked", "checked");
            }
            if (description != null && description.length() > 0) {
                rb.setAttribute("title", description);
            }
            CompoundNotifier all = new CompoundNotifier();
            for (Notifier n : selectNotifiers) {
                all.addNotifier(n);
            }
            String js = all.emit();
            if (js.length() > 0) {
                rb.setAttribute("onclick", js);
            }
            span.appendChild(rb);
            if (label != null && label.length() > 0) {
                Element l = document.createElement("label");
                l.setAttribute("for", getName());
                WidgetDom.text(l, label);
                span.appendChild(l);
            }
            OptionGroupG.this.rendered();
            return WidgetDom.single(document, span);
        }
    }

    private final List<RButtonG> buttons = new ArrayList<RButtonG>();
    private final String initialValue;
    private String defaultValue;

    /** An empty group with an initial value. */
    protected OptionGroupG(Context context, String name, String initialValue) {
        super(context, name);
        this.initialValue = initialValue;
    }

    /** Adds a button (label, value, description/tooltip) and returns it for placing on the page. */
    public RButtonG newButton(String label, String value, String description) {
        RButtonG b = new RButtonG(getName() + "_rb" + buttons.size(), label, value, description);
        buttons.add(b);
        return b;
    }

    /** The value selected when nothing else selects one. */
    public void setDefault(String value) {
        this.defaultValue = value;
    }

    /** Selects the button with that value (stored in the state). */
    public void setValue(String value) {
        getContext().setProperty(getName(), value);
    }

    /** The selected value: the stored (posted) value, else the initial value, else the default; may be null. */
    public String getValue() {
        String v = WidgetDom.str(getContext().getState(getName()));
        if (v != null && v.length() > 0) {
            return v;
        }
        if (initialValue != null && initialValue.length() > 0) {
            return initialValue;
        }
        return defaultValue != null ? defaultValue : v;
    }

    /** True when value is the selected value. */
    public boolean isSelected(String value) {
        return value != null && value.equals(getValue());
    }

    /** HTML id of the button with that value, or null. */
    public String getButtonIdByValue(String value) {
        for (RButtonG b : buttons) {
            if (b.value != null && b.value.equals(value)) {
                return b.getName();
            }
        }
        return null;
    }

    /** Records the shown value in the state so it is known on later requests. */
    void rendered() {
        String v = getValue();
        if (v != null && v.length() > 0 && !v.equals(WidgetDom.str(getContext().getState(getName())))) {
            getContext().setProperty(getName(), v);
        }
    }

    /** Renders every button, one per line. */
    @Override
    public NodeList getNodeList(Document document) {
        Element div = document.createElement("div");
        div.setAttribute("id", getName());
        for (RButtonG b : buttons) {
            WidgetDom.appendAll(div, b.getNodeList(document));
            div.appendChild(document.createElement("br"));
        }
        return WidgetDom.single(document, div);
    }
}
