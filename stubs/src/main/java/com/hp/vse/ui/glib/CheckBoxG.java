// Stand-in for the missing framework class CheckBoxG: a checkbox whose state lives in the context.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.notifiers.CompoundNotifier;
import com.hp.vse.ui.notifiers.Notifier;

/**
 * {@code <input type="checkbox" value="on">} plus its label and a hidden companion {@code <name>_hiddenField}
 * holding "on" or "off". The companion is posted even when the box is unchecked (or disabled), so its state
 * value decides {@link #isSelected(Context, String)}. Clicking updates the companion, then runs the select or
 * deselect notifiers.
 */
public class CheckBoxG extends Gadget {
    /** Suffix of the hidden companion field. */
    public static final String HIDDEN_SUFFIX = "_hiddenField";

    private final String label;
    private final List<Notifier> selectNotifiers = new ArrayList<Notifier>();
    private final List<Notifier> deselectNotifiers = new ArrayList<Notifier>();
    private boolean disabled;

    /** An unchecked checkbox (unless state says otherwise). */
    public CheckBoxG(Context context, String name, String label) {
        this(context, name, label, false);
    }

    /** A checkbox; checked is stored as its state when it has none yet. */
    public CheckBoxG(Context context, String name, String label, boolean checked) {
        super(context, name);
        this.label = label;
        if (name != null && context.getState(name + HIDDEN_SUFFIX) == null) {
            setSelected(context, name, checked);
        }
    }

    /** Checks or unchecks the box (stored in the state). */
    public void setSelected(boolean checked) {
        setSelected(getContext(), getName(), checked);
    }

    /** The current state (posted, set or initial). */
    public boolean getSelected() {
        return isSelected(getContext(), getName());
    }

    /** Disables the box (its companion field still carries the state). */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Adds a notifier run when the box becomes checked. */
    public void addSelectNotifier(Notifier notifier) {
        if (notifier != null) {
            selectNotifiers.add(notifier);
        }
    }

    /** Adds a notifier run when the box becomes unchecked. */
    public void addDeselectNotifier(Notifier notifier) {
        if (notifier != null) {
            deselectNotifiers.add(notifier);
        }
    }

    /** Stores the state of the checkbox named name. */
    public static void setSelected(Context context, String name, boolean checked) {
        context.setProperty(name + HIDDEN_SUFFIX, checked ? "on" : "off");
        context.setProperty(name, checked ? "on" : null);
    }

    /** True when the checkbox named name is checked (by its companion field, else by its own value). */
    public static boolean isSelected(Context context, String name) {
        String hidden = context.getProperty(name + HIDDEN_SUFFIX);
        if (hidden != null) {
            return "on".equalsIgnoreCase(hidden) || "true".equalsIgnoreCase(hidden);
        }
        String v = context.getProperty(name);
        return v != null && ("on".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v));
    }

    private static String emitAll(List<Notifier> notifiers) {
        CompoundNotifier all = new CompoundNotifier();
        for (Notifier n : notifiers) {
            all.addNotifier(n);
        }
        return all.emit();
    }

    /** Renders the checkbox, its label and the companion field. */
    @Override
    public NodeList getNodeList(Document document) {
        String name = getName();
        Element span = document.createElement("span");
        span.setAttribute("class", "checkBox");
        Element cb = WidgetDom.input(document, "checkbox", name, name, "on");
        if (getSelected()) {
            cb.setAttribute("checked", "checked");
        }
        if (disabled) {
            cb.setAttribute("disabled", "disabled");
        }
        StringBuilder js = new StringBuilder();
        js.append("setValue(").append(Javascript.quote(name + HIDDEN_SUFFIX)).append(",this.checked?'on':'off');");
        js.append("if(this.checked){").append(emitAll(selectNotifiers)).append("}else{")
            .append(emitAll(deselectNotifiers)).append("}");
        cb.setAttribute("onclick", js.toString());
        span.appendChild(cb);
        if (label != null && label.length() > 0) {
            Element l = document.createElement("label");
            l.setAttribute("for", name);
            WidgetDom.text(l, label);
            span.appendChild(l);
        }
        span.appendChild(WidgetDom.hidden(document, name + HIDDEN_SUFFIX, getSelected() ? "on" : "off"));
        return WidgetDom.single(document, span);
    }
}
