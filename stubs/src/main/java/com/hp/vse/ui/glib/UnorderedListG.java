// Stand-in for the missing framework class UnorderedListG: a bulleted list.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A heading text followed by a {@code <ul>} of gadgets. */
public class UnorderedListG extends Gadget {
    private final String text;
    private final List<Gadget> items = new ArrayList<Gadget>();

    /** A list introduced by text (may be empty). */
    public UnorderedListG(Context context, String name, String text) {
        super(context, name);
        this.text = text;
    }

    /** Adds a list item. */
    public void appendListElement(Gadget item) {
        items.add(item);
    }

    /** Renders the heading and the list. */
    @Override
    public NodeList getNodeList(Document document) {
        Element div = document.createElement("div");
        if (getName() != null) {
            div.setAttribute("id", getName());
        }
        WidgetDom.text(div, text);
        Element ul = document.createElement("ul");
        for (Gadget item : items) {
            Element li = document.createElement("li");
            WidgetDom.content(li, item);
            ul.appendChild(li);
        }
        div.appendChild(ul);
        return WidgetDom.single(document, div);
    }
}
