// Stand-in for the missing framework class Gadget: the base of every UI element, rendered to DOM nodes.
package com.hp.vse.ui.glib;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Result;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of every UI element. A gadget has a name (its HTML id and form field name) and renders itself
 * into DOM nodes with {@link #getNodeList(Document)}. Its state lives in the {@link Context} under its
 * name ({@code <name>}) and fields ({@code <name>.<field>}), so it survives across requests.
 */
public abstract class Gadget {

    /** Alignment values; toString gives the HTML attribute value ("left", "top", ...). */
    public static final class Alignment {
        /** align="left". */
        public static final Alignment LEFT = new Alignment("left");
        /** align="right". */
        public static final Alignment RIGHT = new Alignment("right");
        /** align="center". */
        public static final Alignment CENTER = new Alignment("center");
        /** valign="top". */
        public static final Alignment TOP = new Alignment("top");
        /** valign="bottom". */
        public static final Alignment BOTTOM = new Alignment("bottom");

        private final String value;

        private Alignment(String value) {
            this.value = value;
        }

        /** The HTML attribute value. */
        @Override
        public String toString() {
            return value;
        }
    }

    /** A growable NodeList that gadgets fill with the nodes they render. */
    public static class GNodeList implements NodeList {
        private final List<Node> nodes = new ArrayList<Node>();

        /** Creates an empty list for nodes of the given document. */
        public GNodeList(Document document) {
        }

        /** Appends a node. */
        public void add(Node node) {
            if (node != null) {
                nodes.add(node);
            }
        }

        /** The node at index i, or null. */
        @Override
        public Node item(int i) {
            return i >= 0 && i < nodes.size() ? nodes.get(i) : null;
        }

        /** Number of nodes. */
        @Override
        public int getLength() {
            return nodes.size();
        }
    }

    private final Context context;
    private final String name;

    /** Creates a gadget; name may be null for anonymous gadgets. */
    public Gadget(Context context, String name) {
        this.context = context;
        this.name = name;
        if (context != null && name != null) {
            context.registerGadget(this);
        }
    }

    /** The request context this gadget was built for. */
    public Context getContext() {
        return context;
    }

    /** The gadget name (HTML id/name and state key); may be null. */
    public String getName() {
        return name;
    }

    /**
     * Renders the gadget into nodes of the given document. The default renders the raw HTML written by
     * {@link #emit(GadgetWriter)} unescaped.
     */
    public NodeList getNodeList(Document document) {
        GNodeList list = new GNodeList(document);
        StringWriter sw = new StringWriter();
        try {
            emit(new GadgetWriter(sw));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (sw.getBuffer().length() > 0) {
            list.add(document.createProcessingInstruction(Result.PI_DISABLE_OUTPUT_ESCAPING, ""));
            list.add(document.createTextNode(sw.toString()));
            list.add(document.createProcessingInstruction(Result.PI_ENABLE_OUTPUT_ESCAPING, ""));
        }
        return list;
    }

    /** Legacy text rendering hook: writes raw HTML. The default writes nothing. */
    public void emit(GadgetWriter out) throws IOException {
    }

    /** Appends every node of children to parent. */
    protected void appendChildren(Element parent, NodeList children) {
        if (children == null) {
            return;
        }
        // Copy first: appending moves nodes out of live lists.
        List<Node> copy = new ArrayList<Node>();
        for (int i = 0; i < children.getLength(); i++) {
            copy.add(children.item(i));
        }
        for (Node n : copy) {
            parent.appendChild(n);
        }
    }

    /** Value of this gadget's field (state key {@code <name>.<field>}), or null. */
    public String get(String field) {
        return context.getProperty(name + "." + field);
    }

    /** Sets this gadget's field (state key {@code <name>.<field>}); null removes it. */
    public void set(String field, String value) {
        context.setProperty(name + "." + field, value);
    }

    /** Value of the gadget named name (its state), or null when none is stored. */
    public static String get(Context context, String name) {
        return context.getProperty(name);
    }

    /** Sets the value of the gadget named name; null removes it. */
    public static void set(Context context, String name, String value) {
        context.setProperty(name, value);
    }

    /** Sets field field of gadget gadgetName (state key {@code <gadgetName>.<field>}). */
    public static void set(Context context, String gadgetName, String field, String value) {
        context.setProperty(gadgetName + "." + field, value);
    }

    /** Forgets all state of the gadget named name: name, name.*, name_* (numbered children). */
    public static void clearStateFor(Context context, String name) {
        context.clearStateFor(name);
    }

    /** Shortens s to at most maxLen characters, ending in "..." when cut. */
    public static String getTruncatedString(String s, int maxLen) {
        if (s == null || maxLen <= 0 || s.length() <= maxLen) {
            return s;
        }
        if (maxLen <= 3) {
            return s.substring(0, maxLen);
        }
        return s.substring(0, maxLen - 3) + "...";
    }
}
