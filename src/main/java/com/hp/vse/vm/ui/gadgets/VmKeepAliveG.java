/*
 * Renders a hidden iframe whose name and id are both the gadget name and whose source is the
 * application context path plus "/hpvm/vmkeepalive".
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VmKeepAliveG extends Gadget {

    private String src;

    public VmKeepAliveG(Context aContext, String aGadgetName) {
        super(aContext, aGadgetName);

        // The URL is fixed at construction from the context path.
        src = aContext.getContextPath() + "/hpvm/vmkeepalive";
    }

    @Override
    public NodeList getNodeList(Document aDoc) {
        Element iframeTag = aDoc.createElement("iframe");
        iframeTag.setAttribute("name", getName());
        iframeTag.setAttribute("id", getName());
        iframeTag.setAttribute("src", src);
        iframeTag.setAttribute("style", "display:none");
        GNodeList toRet = new GNodeList(aDoc);
        toRet.add(iframeTag);
        return toRet;
    }

}
