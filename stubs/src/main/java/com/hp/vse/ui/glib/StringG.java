// Stand-in for the missing framework class StringG: inline text, optionally mixed with other gadgets.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A run of text and gadgets rendered as a {@code <span>} (id = name when named). Supports bold, error styling
 * (class "error"), a tooltip, line breaks and a cell value used when the string is a sortable table cell.
 */
public class StringG extends Gadget {
    /** Marker for a line break in the parts list. */
    private static final Object BREAK = new Object();

    private final List<Object> parts = new ArrayList<Object>();
    private boolean bold;
    private boolean error;
    private String tooltip;
    private Object cellValue;

    /** A string with the given text; name may be null. */
    public StringG(Context context, String name, String text) {
        super(context, name);
        if (text != null) {
            parts.add(text);
        }
    }

    /** A string starting with a gadget. */
    public StringG(Context context, String name, Gadget contents) {
        super(context, name);
        if (contents != null) {
            parts.add(contents);
        }
    }

    /** Appends text. */
    public void append(String text) {
        if (text != null) {
            parts.add(text);
        }
    }

    /** Appends a gadget. */
    public void append(Gadget contents) {
        if (contents != null) {
            parts.add(contents);
        }
    }

    /** Appends a line break. */
    public void addLineBreak() {
        parts.add(BREAK);
    }

    /** Replaces the whole contents with text. */
    public void setStr(String text) {
        parts.clear();
        append(text);
    }

    /** Renders the contents in bold. */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /** Renders the contents with error styling. */
    public void setError(boolean error) {
        this.error = error;
    }

    /** Sets the hover text. */
    public void setTooltip(String text) {
        this.tooltip = text;
    }

    /** Sets the value used to sort/compare this string as a table cell (a String or a Number). */
    public void setCellValue(Object value) {
        this.cellValue = value;
    }

    /** The cell value if set, else the plain text of the string parts. */
    public Object getCellValue() {
        if (cellValue != null) {
            return cellValue;
        }
        StringBuilder b = new StringBuilder();
        for (Object p : parts) {
            if (p instanceof String) {
                b.append((String) p);
            } else if (p instanceof StringG) {
                Object v = ((StringG) p).getCellValue();
                b.append(v == null ? "" : v.toString());
            }
        }
        return b.toString();
    }

    /** Renders the span. */
    @Override
    public NodeList getNodeList(Document document) {
        Element span = document.createElement("span");
        if (getName() != null) {
            span.setAttribute("id", getName());
        }
        if (error) {
            span.setAttribute("class", "error");
        }
        if (tooltip != null) {
            span.setAttribute("title", tooltip);
        }
        Element target = span;
        if (bold) {
            target = document.createElement("b");
            span.appendChild(target);
        }
        renderParts(document, target);
        return WidgetDom.single(document, span);
    }

    /** Renders the parts into parent; subclasses may change how text is rendered. */
    void renderParts(Document document, Element parent) {
        for (Object p : new ArrayList<Object>(parts)) {
            if (p == BREAK) {
                parent.appendChild(document.createElement("br"));
            } else if (p instanceof Gadget) {
                WidgetDom.appendAll(parent, ((Gadget) p).getNodeList(document));
            } else {
                renderText(document, parent, (String) p);
            }
        }
    }

    /** Renders one text part. */
    void renderText(Document document, Element parent, String text) {
        WidgetDom.text(parent, text);
    }
}
