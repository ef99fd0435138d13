// Stand-in for the missing framework class SpacerG: empty space of a given size.
package com.hp.vse.ui.glib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** An empty inline block of the given height and width in pixels. */
public class SpacerG extends Gadget {
    private final int height;
    private final int width;

    /** A spacer height pixels high and width pixels wide. */
    public SpacerG(Context context, String name, int height, int width) {
        super(context, name);
        this.height = height;
        this.width = width;
    }

    /** Renders a transparent image of that size. */
    @Override
    public NodeList getNodeList(Document document) {
        Element img = document.createElement("img");
        if (getName() != null) {
            img.setAttribute("id", getName());
        }
        img.setAttribute("src", IconG.getImagePath(getContext(), "spacer.gif"));
        img.setAttribute("height", Integer.toString(Math.max(0, height)));
        img.setAttribute("width", Integer.toString(Math.max(0, width)));
        img.setAttribute("alt", "");
        img.setAttribute("border", "0");
        return WidgetDom.single(document, img);
    }
}
