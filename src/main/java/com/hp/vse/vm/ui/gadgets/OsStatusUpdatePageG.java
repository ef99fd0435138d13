/*
 * Renders a small, self-contained HTML page whose script updates OS status icons in the parent
 * document and, while work remains, reloads itself. Callers first queue icon updates with
 * addStatus and names still pending with addRemaining; getNodeList then turns both into
 * JavaScript. Each queued status becomes one setParentImage call on the parent page. A non-empty
 * remaining list produces a timer that sends the frame to the osstatusupdate URL with the names as
 * a query parameter.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.Javascript;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OsStatusUpdatePageG extends PageG {
    /**
     * Holds one queued update: the name used to find the parent element, the icon type and its
     * tooltip text.
     */
    private static class OsStatus {
        private String name;
        private VmIconG.Type status;
        private String alttext;

        public OsStatus(String name, VmIconG.Type status, String alttext) {
            this.name = name;
            this.status = status;
            this.alttext = alttext;
        }

        public String getName() {
            return name;
        }

        public VmIconG.Type getStatus() {
            return status;
        }

        public String getAlttext() {
            return alttext;
        }
    }
    /**
     * Query parameter name that carries the comma-separated remaining names in the reload URL.
     */
    public static final String REMAINING = "remaining";
    private static final String FORM_NAME = "mainForm";

    /**
     * Raw list of OsStatus entries in the order added; each one yields one setParentImage call.
     */
    private List statusList = new ArrayList();
    /**
     * Names joined by commas, e.g. addRemaining("vm1") then addRemaining("vm2") gives "vm1,vm2".
     */
    private StringBuffer remaining = new StringBuffer();

    public OsStatusUpdatePageG(Context context) {
        super(context, "os_status_updater", "Update OS Status");
    }

    /**
     * The form's content is just an empty string gadget named after the page plus "_text"; the
     * useful output is the script.
     */
    protected Gadget getContents() {
        Context context = getContext();

        StringG s = new StringG(context, getName()+"_text", "");

        return s;
    }

    public void addStatus(String name, VmIconG.Type status, String alttext) {
        statusList.add(new OsStatus(name, status, alttext));
    }

    public void addRemaining(String name) {
        if (remaining.length() > 0) {
            remaining.append(",");
        }
        remaining.append(name);
    }

    /**
     * Builds the whole html element itself rather than through the usual page layout, so the
     * result is only a head, a form and a script.
     */
    public NodeList getNodeList(Document document) {
        Element htmlTag = document.createElement("html");

        Element headTag = document.createElement("head");

        Element httpEquivMetaTag = document.createElement("meta");
        httpEquivMetaTag.setAttribute("http-equiv", "Content-Type");
        httpEquivMetaTag.setAttribute("content", "text/html; charset="
                + getContext().getCharset());
        headTag.appendChild(httpEquivMetaTag);

        Element expiresMetaTag = document.createElement("meta");
        expiresMetaTag.setAttribute("http-equiv", "expires");
        // An expires value of 0 asks the browser not to reuse a cached copy, so each reload
        // fetches fresh status.
        expiresMetaTag.setAttribute("content", "0");
        headTag.appendChild(expiresMetaTag);

        htmlTag.appendChild(headTag);

        Element bodyTag = document.createElement("body");

        Element formTag = document.createElement("form");
        formTag.setAttribute("method", "post");
        formTag.setAttribute("name", FORM_NAME);
        formTag.setAttribute("id", FORM_NAME);
        formTag.setAttribute("action", getContext().getScriptName());
        bodyTag.appendChild(formTag);

        // Add real content into the form.
        appendChildren(formTag, getContents().getNodeList(document));

        StringBuffer jscript = new StringBuffer();

        // Defines a helper that looks up an element by id in the parent document and sets its src
        // and title, doing nothing when the element is missing.
        jscript.append("\nfunction setParentImage(name, newImage, alttext)\n"
                + "{\n" + "  var image;\n"
                + "  image = parent.document.getElementById(name);\n"
                + "  if (image != null) {\n" + "    image.src = newImage;\n"
                + "    image.title = alttext;\n" + "  }\n" + "}\n");

        // Output javascript to set images in the parent page.
        Iterator iter = statusList.iterator();
        while (iter.hasNext()) {
            OsStatus status = (OsStatus) iter.next();
            // The image URL is the status icon directory, a slash, then the icon type's string
            // form.
            String img = StatusIconG.getImagePath(getContext()) + "/"
                    + status.getStatus().toString();
            jscript.append("setParentImage('");
            // The parent element id is this prefix followed by the JavaScript-encoded name.
            jscript.append("vm_table_osstatus_");
            jscript.append(Javascript.encode(status.getName()));
            jscript.append("','");
            jscript.append(img);
            jscript.append("','");
            jscript.append(Javascript.encode(status.getAlttext()));
            jscript.append("');\n");
        }

        if (remaining.length() > 0) {
            // Output javascript to reload iframe if VMs remain.
            try {
                // Example: context path "/ctx" and remaining "vm1,vm2" give
                // "/ctx/hpvm/osstatusupdate?remaining=vm1%2Cvm2", since the comma is URL-encoded.
                String timeoutscript = "function updateOsStatus() { " + "document.location='"
                        + getContext().getContextPath() + "/hpvm/osstatusupdate"
                        + "?" + REMAINING + "="
                        + URLEncoder.encode(remaining.toString(), "utf-8")
                        + "';}\n";

                jscript.append(timeoutscript);
                // Schedules the reload 100 ms after the script runs.
                jscript.append("setTimeout('updateOsStatus()',100);\n");
            } catch (UnsupportedEncodingException e) {
            }
        }

        // The trailing // turns the comment's closing marker, which follows this text, into a
        // JavaScript line comment.
        jscript.append("; //");

        Element scriptTag = document.createElement("script");
        scriptTag.setAttribute("language", "JavaScript");

        // The script text is placed inside an HTML comment node within the script element.
        Comment commentTag = document.createComment(jscript.toString());
        scriptTag.appendChild(commentTag);

        bodyTag.appendChild(scriptTag);

        htmlTag.appendChild(bodyTag);

        GNodeList toRet = new GNodeList(document);
        toRet.add(htmlTag);
        return toRet;

    }
}
