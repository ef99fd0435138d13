// Stand-in for the missing framework class SelectG: a drop-down list whose value lives in the context state.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * {@code <select>} named after the gadget. The selected value is the context state under the gadget name
 * (posted choices come back there), else the initial value, else the default value, else the first option.
 * The value shown is stored when the list is rendered, so it is known on later requests.
 */
public class SelectG extends Gadget {
    private final String initialValue;
    private final int size;
    private final List<String[]> options = new ArrayList<String[]>();
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private String defaultValue;
    private String onchange;
    private String description;

    /** A list showing size rows (1 = drop-down). */
    public SelectG(Context context, String name, String initialValue, int size) {
        super(context, name);
        this.initialValue = initialValue;
        this.size = size;
    }

    /** Adds an option. */
    public void addOption(String label, String value) {
        options.add(new String[] {label, value});
    }

    /** The value chosen when nothing else selects one. */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /** Selects value (stored in the state). */
    public void setValue(String value) {
        getContext().setProperty(getName(), value);
    }

    /** The selected value (see class comment); null when the list is empty and nothing is stored. */
    public String getValue() {
        String v = WidgetDom.str(getContext().getState(getName()));
        if (v != null && (options.isEmpty() || hasOption(v))) {
            return v;
        }
        if (initialValue != null && initialValue.length() > 0 && hasOption(initialValue)) {
            return initialValue;
        }
        if (defaultValue != null && hasOption(defaultValue)) {
            return defaultValue;
        }
        if (!options.isEmpty()) {
            return options.get(0)[1];
        }
        return v;
    }

    private boolean hasOption(String value) {
        for (String[] o : options) {
            if (value.equals(o[1])) {
                return true;
            }
        }
        return false;
    }

    /** Script run when the selection changes. */
    public void setOnchangeJS(String js) {
        this.onchange = js;
    }

    /** Adds an HTML attribute (e.g. onfocus). */
    public void addAttribute(String attr, String value) {
        attributes.put(attr, value);
    }

    /** Sets the description shown as the list's tooltip. */
    public void setDescription(String text) {
        this.description = text;
    }

    /** Renders the select and records the shown value. */
    @Override
    public NodeList getNodeList(Document document) {
        String value = getValue();
        if (value != null && !value.equals(WidgetDom.str(getContext().getState(getName())))) {
            getContext().setProperty(getName(), value);
        }
        Element sel = document.createElement("select");
        sel.setAttribute("name", getName());
        sel.setAttribute("id", getName());
        if (size > 1) {
            sel.setAttribute("size", Integer.toString(size));
        }
        if (description != null) {
            sel.setAttribute("title", description);
        }
        if (onchange != null) {
            sel.setAttribute("onchange", onchange);
        }
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            sel.setAttribute(a.getKey(), a.getValue());
        }
        for (String[] o : options) {
            Element opt = document.createElement("option");
            opt.setAttribute("value", o[1] == null ? "" : o[1]);
            if (o[1] != null && o[1].equals(value)) {
                opt.setAttribute("selected", "selected");
            }
            WidgetDom.text(opt, o[0]);
            sel.appendChild(opt);
        }
        return WidgetDom.single(document, sel);
    }
}
