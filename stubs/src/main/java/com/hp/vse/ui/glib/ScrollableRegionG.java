// Stand-in for the missing framework class ScrollableRegionG: a scrolling region around a gadget.
package com.hp.vse.ui.glib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A {@code <div>} (id = name) of fixed height that scrolls its contents; the page script may resize it. */
public class ScrollableRegionG extends Gadget {
    private final Gadget contents;
    private final int height;
    private final String width;
    private boolean border;

    /** A region height pixels high around contents. */
    public ScrollableRegionG(Context context, String name, Gadget contents, int height) {
        this(context, name, contents, height, null);
    }

    /** A region height pixels high and width (CSS, e.g. "100%") wide around contents. */
    public ScrollableRegionG(Context context, String name, Gadget contents, int height, String width) {
        super(context, name);
        this.contents = contents;
        this.height = height;
        this.width = width;
    }

    /** Draws a thin border around the region. */
    public void setBorder(boolean on) {
        this.border = on;
    }

    /** Renders the div. */
    @Override
    public NodeList getNodeList(Document document) {
        Element div = document.createElement("div");
        if (getName() != null) {
            div.setAttribute("id", getName());
        }
        StringBuilder style = new StringBuilder("overflow:auto;");
        if (height > 0) {
            style.append("height:").append(height).append("px;");
        }
        if (width != null && width.length() > 0) {
            style.append("width:").append(width).append(';');
        }
        if (border) {
            style.append("border:1px solid #999999;");
        }
        div.setAttribute("style", style.toString());
        div.setAttribute("class", "scrollableRegion");
        if (contents != null) {
            WidgetDom.appendAll(div, contents.getNodeList(document));
        }
        return WidgetDom.single(document, div);
    }
}
