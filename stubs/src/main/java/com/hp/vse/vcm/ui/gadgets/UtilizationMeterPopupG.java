// Stand-in for the missing framework class UtilizationMeterPopupG: a meter with a hover box of its details.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.Javascript;
import com.hp.vse.vcm.ui.VcMeterData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows a meter and, while the pointer is over it, a box with the meter's label, value and maximum.
 * The box adds information only when the meter does not draw its value itself.
 */
public class UtilizationMeterPopupG extends Gadget {

    private final UtilizationMeterG meter;

    /**
     * Creates the wrapper of a meter.
     *
     * @param c the context
     * @param name the gadget name
     * @param meter the wrapped meter
     */
    public UtilizationMeterPopupG(Context c, String name, UtilizationMeterG meter) {
        super(c, name);
        this.meter = meter;
    }

    /** True when the meter hides its value, so the hover box shows something the meter does not. */
    public boolean isNecessary() {
        return meter != null && !meter.isShowingValue() && meter.isEnabled();
    }

    /** Renders the meter followed by the hidden box, shown on mouse over. */
    @Override
    public NodeList getNodeList(Document document) {
        GNodeList list = new GNodeList(document);
        if (meter == null) {
            return list;
        }
        String boxId = getName() + "_box";
        Element span = document.createElement("span");
        span.setAttribute("id", getName());
        span.setAttribute("style", "position:relative;");
        span.setAttribute("onmouseover", "showElement('" + Javascript.encode(boxId) + "');");
        span.setAttribute("onmouseout", "hideElement('" + Javascript.encode(boxId) + "');");
        appendChildren(span, meter.getNodeList(document));
        VcMeterData d = meter.getData();
        Element box = document.createElement("div");
        box.setAttribute("id", boxId);
        box.setAttribute("class", "utilMeterPopup");
        box.setAttribute("style", "display:none;position:absolute;z-index:10;background-color:#ffffe1;"
            + "border:1px solid #808080;padding:2px;white-space:nowrap;");
        String label = meter.getLabel();
        StringBuilder text = new StringBuilder();
        if (label.length() > 0) {
            text.append(label).append(": ");
        }
        text.append(UtilizationMeterG.valueText(d));
        if (d.isAvailable()) {
            text.append(" (").append(d.getPercent()).append("%)");
        }
        box.appendChild(document.createTextNode(text.toString()));
        span.appendChild(box);
        list.add(span);
        return list;
    }
}
