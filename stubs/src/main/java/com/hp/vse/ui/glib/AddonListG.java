// Stand-in for the missing framework class AddonListG: a list table whose rows travel in hidden form fields.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.notifiers.Notifier;

/**
 * A table of text rows that the user can select (radio group {@code <name>_rbg}) and remove on the client.
 * The rows are the context state {@code <name>_size} (row count) and {@code <name>_<row>_<col>} (cell text);
 * {@link #getHiddenInputs()} gives the hidden fields carrying them, so a post brings the client's rows back
 * as state. The page script's {@code addOnlistGRmRow(table, nCols)} removes the selected row {@code <tr
 * id="<name>_<row>">} with its fields, renumbers the later rows and decrements {@code <name>_size}. A new
 * table starts with the rows stored in the state; {@link #addRow(String[])} appends to them.
 */
public class AddonListG extends Gadget {

    /** A column of the table. */
    public static class Col {
        private final String label;

        /** A column with a header label. */
        protected Col(String label) {
            this.label = label;
        }

        /** The header label. */
        public String getLabel() {
            return label;
        }
    }

    /** A column with a header label and a notifier giving the cell's client-side value. */
    public static class ColByNotifier extends Col {
        /** A column labelled label; notifier gives the column's value on the client. */
        public ColByNotifier(String label, Notifier notifier) {
            super(label);
        }
    }

    private final Col[] columns;
    private final List<String[]> rows;
    private String emptyStr;

    /** A table with the given columns, holding the rows stored under name. */
    public AddonListG(Context context, String name, Col[] columns) {
        super(context, name);
        this.columns = columns == null ? new Col[0] : columns.clone();
        this.rows = new ArrayList<String[]>(getTableData(context, name));
    }

    /** Text shown when the table has no rows. */
    public void setEmptyStr(String text) {
        emptyStr = text;
    }

    /** Appends a row (one text per column; null counts as "") and stores it. */
    public void addRow(String[] row) {
        String[] r = new String[columns.length];
        for (int c = 0; c < r.length; c++) {
            r[c] = row != null && c < row.length && row[c] != null ? row[c] : "";
        }
        int i = rows.size();
        rows.add(r);
        Context ctx = getContext();
        for (int c = 0; c < r.length; c++) {
            ctx.setProperty(cellKey(getName(), i, c), r[c]);
        }
        ctx.setProperty(getName() + "_size", Integer.toString(rows.size()));
    }

    /** The hidden inputs carrying the rows: the row count, then every cell. */
    public Collection<HiddenInputG> getHiddenInputs() {
        Context ctx = getContext();
        List<HiddenInputG> result = new ArrayList<HiddenInputG>();
        String size = Integer.toString(rows.size());
        HiddenInputG sizeInput = new HiddenInputG(ctx, getName() + "_size", size);
        sizeInput.setValue(size);
        result.add(sizeInput);
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            for (int c = 0; c < r.length; c++) {
                HiddenInputG h = new HiddenInputG(ctx, cellKey(getName(), i, c), r[c]);
                h.setValue(r[c]);
                result.add(h);
            }
        }
        return result;
    }

    /** Name of the row selector radio group: {@code <name>_rbg}. */
    public String getTableRBGName() {
        return getRBGName(getName());
    }

    /** Name of the row selector radio group of the table named tableName. */
    public static String getRBGName(String tableName) {
        return tableName + "_rbg";
    }

    /** Number of columns. */
    public int getNumCols() {
        return columns.length;
    }

    /** Notifier removing the selected row on the client. */
    public Notifier getRmNotifier() {
        final String script = "addOnlistGRmRow(" + Javascript.quote(getName()) + "," + columns.length + ");";
        return new Notifier() {
            public String emit() {
                return script;
            }
        };
    }

    /** Number of rows. */
    public int getTableSize() {
        return rows.size();
    }

    /** True when the table has no rows. */
    public boolean isTableEmpty() {
        return rows.isEmpty();
    }

    private static String cellKey(String table, int row, int col) {
        return table + "_" + row + "_" + col;
    }

    /** The rows stored for the table named tableName (each String[] is one row, cells in column order). */
    public static Collection<String[]> getTableData(Context context, String tableName) {
        List<String[]> result = new ArrayList<String[]>();
        int size = -1;
        String s = context.getProperty(tableName + "_size");
        if (s != null) {
            try {
                size = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                size = -1;
            }
        }
        for (int i = 0; size < 0 || i < size; i++) {
            List<String> cells = new ArrayList<String>();
            for (int c = 0;; c++) {
                String v = context.getProperty(cellKey(tableName, i, c));
                if (v == null) {
                    break;
                }
                cells.add(v);
            }
            if (cells.isEmpty()) {
                if (size < 0) {
                    break;
                }
                continue;
            }
            result.add(cells.toArray(new String[cells.size()]));
        }
        return result;
    }

    /** Replaces the rows stored for the table named tableName. */
    public static void setTableData(Context context, String tableName, String[][] rows) {
        clearTableData(context, tableName);
        int n = rows == null ? 0 : rows.length;
        for (int i = 0; i < n; i++) {
            String[] r = rows[i] == null ? new String[0] : rows[i];
            for (int c = 0; c < r.length; c++) {
                context.setProperty(cellKey(tableName, i, c), r[c] == null ? "" : r[c]);
            }
        }
        context.setProperty(tableName + "_size", Integer.toString(n));
    }

    /** Forgets the rows (and selection) stored for the table named tableName. */
    public static void clearTableData(Context context, String tableName) {
        context.clearStateFor(tableName);
    }

    /** Renders the table: header, one row per stored row with its selector, and the empty-text row. */
    @Override
    public NodeList getNodeList(Document document) {
        String name = getName();
        Element table = document.createElement("table");
        table.setAttribute("id", name);
        table.setAttribute("class", "addonList");
        table.setAttribute("cellspacing", "0");
        table.setAttribute("cellpadding", "2");
        Element tbody = document.createElement("tbody");
        table.appendChild(tbody);
        Element head = document.createElement("tr");
        head.setAttribute("class", "addonListHeader");
        head.appendChild(document.createElement("th"));
        for (Col col : columns) {
            Element th = document.createElement("th");
            WidgetDom.text(th, col.getLabel());
            head.appendChild(th);
        }
        tbody.appendChild(head);
        for (int i = 0; i < rows.size(); i++) {
            String rowId = name + "_" + i;
            Element tr = document.createElement("tr");
            tr.setAttribute("id", rowId);
            Element sel = document.createElement("td");
            sel.setAttribute("class", "selector");
            sel.appendChild(WidgetDom.input(document, "radio", getTableRBGName(), getTableRBGName() + "_" + i,
                rowId));
            tr.appendChild(sel);
            String[] r = rows.get(i);
            for (int c = 0; c < columns.length; c++) {
                Element td = document.createElement("td");
                td.setAttribute("data-col", Integer.toString(c));
                WidgetDom.text(td, c < r.length ? r[c] : "");
                tr.appendChild(td);
            }
            tbody.appendChild(tr);
        }
        Element empty = document.createElement("tr");
        empty.setAttribute("id", name + "_empty");
        if (!rows.isEmpty()) {
            empty.setAttribute("style", "display:none");
        }
        Element td = document.createElement("td");
        td.setAttribute("colspan", Integer.toString(columns.length + 1));
        td.setAttribute("class", "emptyTable");
        WidgetDom.text(td, emptyStr);
        empty.appendChild(td);
        tbody.appendChild(empty);
        return WidgetDom.single(document, table);
    }
}
