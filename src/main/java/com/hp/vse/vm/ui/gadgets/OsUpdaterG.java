/*
 * Emits a hidden iframe that loads the OS status update page. The iframe's source is the initial
 * URL from OsStatusUpdateController, read once in the constructor, and its name and id are the
 * gadget's name.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.vm.ui.OsStatusUpdateController;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Updates OS Status by loading an OSStatusUpdatePageG into an iframe.
 */
public class OsUpdaterG extends Gadget {
    private String src;
    
    public OsUpdaterG(Context context, String name) {
        super(context, name);
        
        src = OsStatusUpdateController.getInitialURL(context);
    }

    @Override
    public NodeList getNodeList(Document document) {
        Element iframeTag = document.createElement("iframe");
        iframeTag.setAttribute("name", getName());
        iframeTag.setAttribute("id", getName());
        iframeTag.setAttribute("src", src);
        // Hidden with display:none, so the frame's loads and reloads show nothing on the page.
        iframeTag.setAttribute("style", "display:none");

        GNodeList toRet = new GNodeList(document);
        toRet.add(iframeTag);
        return toRet;
    }
}
