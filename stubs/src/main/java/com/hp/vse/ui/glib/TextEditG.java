// Stand-in for the missing framework class TextEditG: a text input whose value lives in the context state.
package com.hp.vse.ui.glib;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * {@code <input type="text">} named after the gadget, after its label (if any). Its value is the context state
 * under the gadget name (the posted text comes back there); callers set it with {@link #set} or {@link #setValue}.
 */
public class TextEditG extends Gadget {
    private final String label;
    private final int size;
    private final int maxLength;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private boolean displayOnly;
    private boolean invalid;
    private String onchange;
    private String onblur;
    private String description;

    /** A text field of size columns accepting at most maxLength characters, shown after the text label. */
    public TextEditG(Context context, String name, String label, int size, int maxLength) {
        super(context, name);
        this.label = label;
        this.size = size;
        this.maxLength = maxLength;
    }

    /** Sets the text (stored in the state; null clears it). */
    public void setValue(String value) {
        getContext().setProperty(getName(), value);
    }

    /** The current text: the stored (posted) value, or null. */
    public String getValue() {
        return WidgetDom.str(getContext().getState(getName()));
    }

    /** Renders the field read-only. */
    public void setDisplayOnly(boolean on) {
        this.displayOnly = on;
    }

    /** Adds an HTML attribute (e.g. onfocus, onkeyup, autocomplete). */
    public void addAttribute(String attr, String value) {
        attributes.put(attr, value);
    }

    /** Script run when the text changes. */
    public void setOnchangeJS(String js) {
        this.onchange = js;
    }

    /** Script run when the field loses focus. */
    public void setOnblurJS(String js) {
        this.onblur = js;
    }

    /** Marks the field invalid (error styling). */
    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    /** Sets the description shown as the field's tooltip. */
    public void setDescription(String text) {
        this.description = text;
    }

    /** Renders the input. */
    @Override
    public NodeList getNodeList(Document document) {
        String v = getValue();
        Element in = WidgetDom.input(document, "text", getName(), getName(), v == null ? "" : v);
        if (size > 0) {
            in.setAttribute("size", Integer.toString(size));
        }
        if (maxLength > 0) {
            in.setAttribute("maxlength", Integer.toString(maxLength));
        }
        StringBuilder cls = new StringBuilder("textEdit");
        if (displayOnly) {
            in.setAttribute("readonly", "readonly");
            cls.append(" displayOnly");
        }
        if (invalid) {
            cls.append(" invalid");
        }
        in.setAttribute("class", cls.toString());
        if (description != null) {
            in.setAttribute("title", description);
        }
        if (onchange != null) {
            in.setAttribute("onchange", onchange);
        }
        if (onblur != null) {
            in.setAttribute("onblur", onblur);
        }
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            in.setAttribute(a.getKey(), a.getValue());
        }
        if (label == null || label.isEmpty()) {
            return WidgetDom.single(document, in);
        }
        Element l = document.createElement("label");
        l.setAttribute("for", getName());
        l.appendChild(document.createTextNode(label));
        Gadget.GNodeList nodes = new Gadget.GNodeList(document);
        nodes.add(l);
        nodes.add(in);
        return nodes;
    }
}
