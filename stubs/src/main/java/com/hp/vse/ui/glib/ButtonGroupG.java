// Stand-in for the missing framework class ButtonGroupG: a row of buttons.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A row of buttons in a {@code <div>} (id = name), aligned left (default), right or center. */
public class ButtonGroupG extends Gadget {
    private final List<ButtonG> buttons = new ArrayList<ButtonG>();
    private Alignment align = Alignment.LEFT;

    /** An empty button row. */
    public ButtonGroupG(Context context, String name) {
        super(context, name);
    }

    /** Adds a button at the end of the row. */
    public void addButton(ButtonG button) {
        if (button != null) {
            buttons.add(button);
        }
    }

    /** Sets the horizontal alignment of the row. */
    public void setAlign(Alignment align) {
        if (align != null) {
            this.align = align;
        }
    }

    /** Renders the div with the buttons separated by spaces. */
    @Override
    public NodeList getNodeList(Document document) {
        Element div = document.createElement("div");
        if (getName() != null) {
            div.setAttribute("id", getName());
        }
        div.setAttribute("class", "buttonGroup");
        div.setAttribute("style", "text-align:" + align);
        boolean first = true;
        for (ButtonG b : buttons) {
            if (!first) {
                WidgetDom.text(div, " ");
            }
            first = false;
            WidgetDom.appendAll(div, b.getNodeList(document));
        }
        return WidgetDom.single(document, div);
    }
}
