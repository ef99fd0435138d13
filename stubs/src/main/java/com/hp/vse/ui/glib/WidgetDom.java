// Helper of the stand-in UI widgets: small DOM and state utilities shared by the gadgets.
package com.hp.vse.ui.glib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM building and state helpers shared by the widget gadgets. */
final class WidgetDom {
    private WidgetDom() {
    }

    /** A state value as text: a String, the first element of a String[], or null. */
    static String str(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length == 0 ? null : values[0];
        }
        return value == null ? null : value.toString();
    }

    /** A state value as a list of texts (empty when absent). */
    static String[] strs(Object value) {
        if (value instanceof String[]) {
            return ((String[]) value).clone();
        }
        if (value == null) {
            return new String[0];
        }
        return new String[] {value.toString()};
    }

    /** An input element; null name or id are left out. */
    static Element input(Document d, String type, String name, String id, String value) {
        Element in = d.createElement("input");
        in.setAttribute("type", type);
        if (name != null) {
            in.setAttribute("name", name);
        }
        if (id != null) {
            in.setAttribute("id", id);
        }
        if (value != null) {
            in.setAttribute("value", value);
        }
        return in;
    }

    /** A hidden input with name = id. */
    static Element hidden(Document d, String name, String value) {
        return input(d, "hidden", name, name, value == null ? "" : value);
    }

    /** Appends text (nothing for null). */
    static void text(Element parent, String text) {
        if (text != null && text.length() > 0) {
            parent.appendChild(parent.getOwnerDocument().createTextNode(text));
        }
    }

    /** Appends the rendering of a cell value: a Gadget's nodes, or the text of any other object. */
    static void content(Element parent, Object value) {
        if (value instanceof Gadget) {
            appendAll(parent, ((Gadget) value).getNodeList(parent.getOwnerDocument()));
        } else if (value != null) {
            text(parent, value.toString());
        }
    }

    /** Appends every node of a list (copied first, since appending can move nodes out of live lists). */
    static void appendAll(Element parent, NodeList nodes) {
        if (nodes == null) {
            return;
        }
        Node[] copy = new Node[nodes.getLength()];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = nodes.item(i);
        }
        for (Node n : copy) {
            if (n != null) {
                parent.appendChild(n);
            }
        }
    }

    /** A one-element node list. */
    static NodeList single(Document d, Node n) {
        Gadget.GNodeList list = new Gadget.GNodeList(d);
        list.add(n);
        return list;
    }

    /** Framework string from the context's resources, or dflt when the key is unknown there. */
    static String res(Context ctx, String key, String dflt) {
        String v = ctx == null ? null : ctx.getResource(key);
        return v == null || v.equals(key) ? dflt : v;
    }

    /** Plain text of a value for sorting/comparing: the cell value of StringG/IconG, else toString. */
    static Object sortValue(Object cell) {
        if (cell instanceof StringG) {
            return ((StringG) cell).getCellValue();
        }
        if (cell instanceof IconG) {
            return ((IconG) cell).getCellValue();
        }
        return cell == null ? "" : cell instanceof Gadget ? "" : cell;
    }

    /** Compares two sort values: numbers numerically, else case-insensitive text. */
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        String sa = a == null ? "" : a.toString();
        String sb = b == null ? "" : b.toString();
        return sa.compareToIgnoreCase(sb);
    }
}
