// Stand-in for the missing framework class LayoutG: a grid (HTML table) of gadgets.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A grid of gadgets rendered as an HTML table. Rows and columns grow on demand. The table can be
 * wrapped in a div (id {@link #getDivName()}, optionally hidden) and/or a fieldset with a caption.
 */
public class LayoutG extends Gadget {
    private final int columns;
    private final List<Gadget[]> rows = new ArrayList<Gadget[]>();
    private final Map<String, String> tableAttrs = new LinkedHashMap<String, String>();
    private final Map<Integer, Map<String, String>> rowAttrs = new HashMap<Integer, Map<String, String>>();
    private final Map<Integer, Map<String, String>> colAttrs = new HashMap<Integer, Map<String, String>>();
    private final Map<String, Map<String, String>> cellAttrs = new HashMap<String, Map<String, String>>();
    private boolean div;
    private boolean divHidden;
    private String fieldSetCaption;

    /** Creates a layout with the given number of columns and the default table style. */
    public LayoutG(Context context, String name, int columns) {
        this(context, name, columns, true);
    }

    /**
     * Creates a layout with the given number of columns.
     *
     * @param useDefaultStyle when true the table gets the default attributes (no border, no spacing,
     *        class "glibLayout"); when false it is a plain table
     */
    public LayoutG(Context context, String name, int columns, boolean useDefaultStyle) {
        super(context, name);
        this.columns = Math.max(1, columns);
        if (useDefaultStyle) {
            tableAttrs.put("class", "glibLayout");
            tableAttrs.put("border", "0");
            tableAttrs.put("cellspacing", "0");
            tableAttrs.put("cellpadding", "0");
        }
    }

    private Gadget[] row(int r) {
        while (rows.size() <= r) {
            rows.add(new Gadget[columns]);
        }
        return rows.get(r);
    }

    /** Puts a gadget in a cell (rows and columns grow as needed); null empties the cell. */
    public void setCell(int row, int col, Gadget contents) {
        Gadget[] cells = row(row);
        if (col >= cells.length) {
            Gadget[] wider = new Gadget[col + 1];
            System.arraycopy(cells, 0, wider, 0, cells.length);
            rows.set(row, wider);
            cells = wider;
        }
        cells[col] = contents;
    }

    /** Sets a whole row, one gadget per column. */
    public void setRow(int row, Gadget[] cells) {
        for (int c = 0; c < cells.length; c++) {
            setCell(row, c, cells[c]);
        }
    }

    private static void put(Map<Integer, Map<String, String>> map, int key, String attr, String value) {
        Map<String, String> m = map.get(key);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            map.put(key, m);
        }
        m.put(attr, value);
    }

    /** Adds an HTML attribute to one cell (td). */
    public void addCellAttr(int row, int col, String attr, String value) {
        String key = row + "," + col;
        Map<String, String> m = cellAttrs.get(key);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            cellAttrs.put(key, m);
        }
        m.put(attr, value);
    }

    /** Adds an HTML attribute to every cell of a column. */
    public void addColAttr(int col, String attr, String value) {
        put(colAttrs, col, attr, value);
    }

    /** Adds an HTML attribute to a row (tr). */
    public void addRowAttr(int row, String attr, String value) {
        put(rowAttrs, row, attr, value);
    }

    /** Adds an HTML attribute to the table element. */
    public void addTableAttr(String attr, String value) {
        tableAttrs.put(attr, value);
    }

    /** Wraps the layout in a div with id {@link #getDivName()}, hidden (display:none) when true. */
    public void addDiv(boolean hidden) {
        div = true;
        divHidden = hidden;
    }

    /** Id of the wrapping div (see {@link #addDiv(boolean)}). */
    public String getDivName() {
        return getName() + "_div";
    }

    /** Renders the layout inside a fieldset with the given caption. */
    public void makeFieldSet(String caption) {
        fieldSetCaption = caption;
    }

    /** Script to run when the page has loaded; the default is empty. */
    public String generateOnloadJavascript() {
        return "";
    }

    /** Renders table (inside fieldset and div when asked for). */
    @Override
    public NodeList getNodeList(Document document) {
        Element table = document.createElement("table");
        if (getName() != null) {
            table.setAttribute("id", getName());
        }
        for (Map.Entry<String, String> a : tableAttrs.entrySet()) {
            table.setAttribute(a.getKey(), a.getValue());
        }
        Element tbody = document.createElement("tbody");
        table.appendChild(tbody);
        for (int r = 0; r < rows.size(); r++) {
            Element tr = document.createElement("tr");
            setAttrs(tr, rowAttrs.get(r));
            Gadget[] cells = rows.get(r);
            int width = Math.max(columns, cells.length);
            for (int c = 0; c < width; c++) {
                Element td = document.createElement("td");
                setAttrs(td, colAttrs.get(c));
                setAttrs(td, cellAttrs.get(r + "," + c));
                Gadget g = c < cells.length ? cells[c] : null;
                if (g != null) {
                    appendChildren(td, g.getNodeList(document));
                }
                tr.appendChild(td);
            }
            tbody.appendChild(tr);
        }
        Element outer = table;
        if (fieldSetCaption != null) {
            Element fieldset = document.createElement("fieldset");
            Element legend = document.createElement("legend");
            legend.setTextContent(fieldSetCaption);
            fieldset.appendChild(legend);
            fieldset.appendChild(table);
            outer = fieldset;
        }
        if (div) {
            Element d = document.createElement("div");
            d.setAttribute("id", getDivName());
            if (divHidden) {
                d.setAttribute("style", "display:none");
            }
            d.appendChild(outer);
            outer = d;
        }
        GNodeList list = new GNodeList(document);
        list.add(outer);
        return list;
    }

    private static void setAttrs(Element e, Map<String, String> attrs) {
        if (attrs == null) {
            return;
        }
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            e.setAttribute(a.getKey(), a.getValue());
        }
    }
}
