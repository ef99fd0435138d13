// Stand-in for the missing framework class CommandPreviewG: shows a command line.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A one-cell table (id = name) showing a command line: the tokens joined by spaces, tokens with blanks or
 * shell characters quoted.
 */
public class CommandPreviewG extends Gadget {
    private final List<String> command;
    private final Map<String, String> tableAttrs = new LinkedHashMap<String, String>();

    /**
     * A command preview.
     *
     * @param unused1 not used (always null in callers)
     * @param unused2 not used (always null in callers)
     * @param command the tokens, element 0 = the program
     * @param unused3 not used (always false in callers)
     */
    public CommandPreviewG(Context context, String name, String unused1, String unused2, List<String> command,
            boolean unused3) {
        super(context, name);
        this.command = command == null ? new ArrayList<String>() : new ArrayList<String>(command);
    }

    /** Adds an attribute to the table (e.g. style display:none to show it later). */
    public void addTableAttr(String attr, String value) {
        tableAttrs.put(attr, value);
    }

    /** The command line text. */
    public String getCommandLine() {
        StringBuilder b = new StringBuilder();
        for (String t : command) {
            if (b.length() > 0) {
                b.append(' ');
            }
            String s = t == null ? "" : t;
            if (s.length() == 0 || s.matches(".*[\\s'\"$&|;<>*?()].*")) {
                b.append('\'').append(s.replace("'", "'\\''")).append('\'');
            } else {
                b.append(s);
            }
        }
        return b.toString();
    }

    /** Renders the table. */
    @Override
    public NodeList getNodeList(Document document) {
        Element table = document.createElement("table");
        if (getName() != null) {
            table.setAttribute("id", getName());
        }
        table.setAttribute("class", "commandPreview");
        for (Map.Entry<String, String> a : tableAttrs.entrySet()) {
            table.setAttribute(a.getKey(), a.getValue());
        }
        Element tbody = document.createElement("tbody");
        Element tr = document.createElement("tr");
        Element td = document.createElement("td");
        Element code = document.createElement("code");
        WidgetDom.text(code, getCommandLine());
        td.appendChild(code);
        tr.appendChild(td);
        tbody.appendChild(tr);
        table.appendChild(tbody);
        return WidgetDom.single(document, table);
    }
}
