// Stand-in for the missing framework class DetailTableG: a label/value table with a caption.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A table (id = name, class "detailTable") with an optional caption. Rows are label/value pairs or full rows
 * of cells (Strings, Gadgets or other objects shown as text); {@link #add(Gadget)} places nested gadgets in
 * the grid, filling the columns of a row before starting the next.
 */
public class DetailTableG extends Gadget {
    private final int columns;
    private final List<Object[]> rows = new ArrayList<Object[]>();
    /** Rows that add() fills cell by cell (by identity). */
    private final Set<Object[]> flowRows = Collections.newSetFromMap(new IdentityHashMap<Object[], Boolean>());
    private Object[] flowRow;
    private int flowCount;
    private final Map<Integer, Map<String, String>> colAttrs = new HashMap<Integer, Map<String, String>>();
    private String caption;

    /** A two-column (label, value) table. */
    public DetailTableG(Context context, String name) {
        this(context, name, 2);
    }

    /** A table with the given number of columns. */
    public DetailTableG(Context context, String name, int columns) {
        super(context, name);
        this.columns = Math.max(1, columns);
    }

    /** Sets the caption shown above the rows. */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** Adds a row of cells. */
    public void addRow(Object[] cells) {
        rows.add(cells == null ? new Object[0] : cells.clone());
        flowRow = null;
    }

    /** Adds a label/value row. */
    public void addRow(Object label, Object value) {
        rows.add(new Object[] {label, value});
        flowRow = null;
    }

    /** Adds a nested gadget in the next free cell of the grid. */
    public void add(Gadget child) {
        if (flowRow == null || flowCount >= columns) {
            flowRow = new Object[columns];
            flowCount = 0;
            rows.add(flowRow);
            flowRows.add(flowRow);
        }
        flowRow[flowCount++] = child;
    }

    /** Adds an HTML attribute to every cell of a column. */
    public void addColAttr(int col, String attr, String value) {
        Map<String, String> m = colAttrs.get(col);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            colAttrs.put(col, m);
        }
        m.put(attr, value);
    }

    /** Renders the table. */
    @Override
    public NodeList getNodeList(Document document) {
        Element table = document.createElement("table");
        if (getName() != null) {
            table.setAttribute("id", getName());
        }
        table.setAttribute("class", "detailTable");
        if (caption != null) {
            Element cap = document.createElement("caption");
            WidgetDom.text(cap, caption);
            table.appendChild(cap);
        }
        Element tbody = document.createElement("tbody");
        table.appendChild(tbody);
        for (Object[] cells : rows) {
            Element tr = document.createElement("tr");
            boolean flow = flowRows.contains(cells);
            int n = cells.length;
            for (int c = 0; c < n; c++) {
                Element td = document.createElement("td");
                if (!flow && n == 2 && columns == 2 && c == 0) {
                    td.setAttribute("class", "label");
                }
                if (flow) {
                    td.setAttribute("valign", "top");
                }
                if (c == n - 1 && n < columns) {
                    td.setAttribute("colspan", Integer.toString(columns - n + 1));
                }
                Map<String, String> attrs = colAttrs.get(c);
                if (attrs != null) {
                    for (Map.Entry<String, String> a : attrs.entrySet()) {
                        td.setAttribute(a.getKey(), a.getValue());
                    }
                }
                WidgetDom.content(td, cells[c]);
                tr.appendChild(td);
            }
            tbody.appendChild(tr);
        }
        return WidgetDom.single(document, table);
    }
}
