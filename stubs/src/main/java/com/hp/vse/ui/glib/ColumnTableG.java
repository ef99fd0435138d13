// Stand-in for the missing framework class ColumnTableG: a sortable table with optional row selectors.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.notifiers.AddSelectionNotifier;
import com.hp.vse.ui.notifiers.CompoundNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.RemoveSelectionNotifier;

/**
 * A multi-column table (id = name). Rows may carry a checkbox or radio selector; every selector belongs to the
 * form field {@link #getTableRBGName()} ({@code <name>_rbg}) whose posted values (the selected rows' values)
 * are the table's selection state, read with {@link #getSelection(Context, String)}. An empty hidden input of
 * the same name is always posted, so unchecking every row clears the selection. Rows bound to a managed object
 * (id, guid, types, label) also edit the page's explicit selection when setModifySelection(true); with
 * setPersistentSelection(session) their checked state comes from the session's typed selection. Rows are
 * sorted by the default sort column (0 unless set; -1 = insertion order); when the user may change the order,
 * the headers submit {@code <name>.sort=<column>}. Data cells carry {@code data-col="<column>"}.
 */
public class ColumnTableG extends Gadget {

    /** One table row. */
    private static final class Row {
        final Object[] cells;
        final String value;
        final String id;
        final String guid;
        final Collection<?> types;
        final String label;

        Row(Object[] cells, String value, String id, String guid, Collection<?> types, String label) {
            this.cells = cells == null ? new Object[0] : cells.clone();
            this.value = value;
            this.id = id;
            this.guid = guid;
            this.types = types == null ? null : new ArrayList<Object>(types);
            this.label = label;
        }
    }

    private final int columns;
    private final List<Row> rows = new ArrayList<Row>();
    private final List<Notifier> selectionNotifiers = new ArrayList<Notifier>();
    private final Map<Integer, String> columnWidths = new HashMap<Integer, String>();
    private String[] headers;
    private boolean checkboxes;
    private boolean radioButtons;
    private boolean modifySelection;
    private GlibSession persistentSession;
    private String emptyStr;
    private boolean defaultSelectionToFirstRow;
    private int sortColumn = 0;
    private boolean userCanChangeSortOrder = true;
    private boolean scrolling;
    private int scrollHeight;
    private String[] selection;
    private String onclickJS;

    /** A table with the given number of data columns. */
    public ColumnTableG(Context context, String name, int columns) {
        super(context, name);
        this.columns = Math.max(1, columns);
    }

    /** Column header texts. */
    public void setTableHeaders(String[] headers) {
        this.headers = headers == null ? null : headers.clone();
    }

    /** Gives every row a checkbox selector (multiple selection). */
    public void setCheckboxes(boolean on) {
        checkboxes = on;
        if (on) {
            radioButtons = false;
        }
    }

    /** Gives every row a radio button selector (single selection). */
    public void setRadioButtons(boolean on) {
        radioButtons = on;
        if (on) {
            checkboxes = false;
        }
    }

    /** When true, selecting rows bound to objects adds/removes them in the page's explicit selection. */
    public void setModifySelection(boolean on) {
        modifySelection = on;
    }

    /** Keeps the row selection in the session: object rows are checked when in session's typed selection. */
    public void setPersistentSelection(GlibSession session) {
        persistentSession = session;
    }

    /** Text shown when the table has no rows. */
    public void setEmptyStr(String text) {
        emptyStr = text;
    }

    /** With radio buttons and no selection, selects the first row. */
    public void setDefaultSelectionToFirstRow(boolean on) {
        defaultSelectionToFirstRow = on;
    }

    /** Column rows are sorted by (ascending); -1 keeps insertion order. */
    public void setDefaultSortOrder(int col) {
        sortColumn = col;
    }

    /** Whether the headers let the user re-sort the table. */
    public void setUserCanChangeSortOrder(boolean on) {
        userCanChangeSortOrder = on;
    }

    /** Adds a row of cells (Strings or Gadgets); its selector value is its index. */
    public void addRow(Object[] cells) {
        rows.add(new Row(cells, Integer.toString(rows.size()), null, null, null, null));
    }

    /** Adds a row whose selector value is value. */
    public void addRow(Object[] cells, String value) {
        rows.add(new Row(cells, value, null, null, null, null));
    }

    /** Adds a row bound to a managed object; the selector value is the id. */
    public void addRow(Object[] cells, String id, String guid, Collection types, String displayName) {
        rows.add(new Row(cells, id, id, guid, types, displayName));
    }

    /** Number of rows. */
    public int getTableSize() {
        return rows.size();
    }

    /** Wraps the table in a scrolling region height pixels high. */
    public void setScrolling(boolean on, int height) {
        scrolling = on;
        scrollHeight = height;
    }

    /** Selects the rows with these values (stored as the table's selection state). */
    public void setSelection(String[] values) {
        selection = values == null ? new String[0] : values.clone();
        getContext().setState(getTableRBGName(), selection.length == 1 ? selection[0] : selection.clone());
    }

    /** Adds a notifier run whenever the row selection changes. */
    public void addSelectionNotifier(Notifier notifier) {
        if (notifier != null) {
            selectionNotifiers.add(notifier);
        }
    }

    /** Name of the selector form field (radio group / checkboxes): {@code <name>_rbg}. */
    public String getTableRBGName() {
        return getName() + "_rbg";
    }

    /** Script run when a row selector is clicked. */
    public void setOnclickJS(String js) {
        onclickJS = js;
    }

    /** Width (HTML, e.g. "30%", "*") of a data column. */
    public void setColumnWidth(int col, String width) {
        columnWidths.put(col, width);
    }

    /** Selected row values of the table named tableName (empty when none). */
    public static Collection getSelection(Context context, String tableName) {
        Set<String> result = new LinkedHashSet<String>();
        for (String v : WidgetDom.strs(context.getState(tableName + "_rbg"))) {
            if (v != null && v.length() > 0) {
                result.add(v);
            }
        }
        return new ArrayList<String>(result);
    }

    /** Selects the row with value in the radio-button table named tableName. */
    public static void setRadioButtonSelection(Context context, String tableName, String value) {
        context.setProperty(tableName + "_rbg", value);
    }

    private boolean hasSelectors() {
        return checkboxes || radioButtons;
    }

    private int currentSortColumn() {
        if (userCanChangeSortOrder) {
            String s = getContext().getProperty(getName() + ".sort");
            if (s != null) {
                try {
                    int c = Integer.parseInt(s.trim());
                    if (c >= -1 && c < columns) {
                        return c;
                    }
                } catch (NumberFormatException e) {
                    // fall back to the default order
                }
            }
        }
        return sortColumn;
    }

    private List<Row> sortedRows() {
        List<Row> list = new ArrayList<Row>(rows);
        final int col = currentSortColumn();
        if (col >= 0 && col < columns) {
            Collections.sort(list, new Comparator<Row>() {
                public int compare(Row a, Row b) {
                    Object va = WidgetDom.sortValue(col < a.cells.length ? a.cells[col] : null);
                    Object vb = WidgetDom.sortValue(col < b.cells.length ? b.cells[col] : null);
                    return WidgetDom.compare(va, vb);
                }
            });
        }
        return list;
    }

    private Set<String> selectedValues(List<Row> sorted) {
        Set<String> selected = new LinkedHashSet<String>();
        if (selection != null) {
            for (String s : selection) {
                selected.add(s);
            }
        } else {
            for (Object o : getSelection(getContext(), getName())) {
                selected.add((String) o);
            }
            if (persistentSession != null) {
                Set<String> ids = new LinkedHashSet<String>();
                for (Object o : persistentSession.getTypedSelection()) {
                    if (o instanceof SelectedObject) {
                        ids.add(((SelectedObject) o).getId());
                    }
                }
                for (Row r : sorted) {
                    if (r.id != null) {
                        if (ids.contains(r.id)) {
                            selected.add(r.id);
                        } else {
                            selected.remove(r.id);
                        }
                    }
                }
            }
        }
        if (radioButtons) {
            boolean any = false;
            for (Row r : sorted) {
                if (r.value != null && selected.contains(r.value)) {
                    any = true;
                }
            }
            if (!any && defaultSelectionToFirstRow && !sorted.isEmpty()) {
                selected.clear();
                selected.add(sorted.get(0).value);
            }
        }
        return selected;
    }

    private String selectorScript(Row row) {
        StringBuilder js = new StringBuilder();
        if (modifySelection && row.id != null) {
            String add = new AddSelectionNotifier(row.id, row.guid, row.types, row.label).emit();
            if (radioButtons) {
                js.append("setValue('glib_selection','');").append(add);
            } else {
                String remove = new RemoveSelectionNotifier(row.id, row.guid, row.types, row.label).emit();
                js.append("if(this.checked){").append(add).append("}else{").append(remove).append("}");
            }
        }
        if (onclickJS != null) {
            js.append(onclickJS);
            String t = onclickJS.trim();
            if (t.length() > 0 && !t.endsWith(";") && !t.endsWith("}")) {
                js.append(';');
            }
        }
        CompoundNotifier all = new CompoundNotifier();
        for (Notifier n : selectionNotifiers) {
            all.addNotifier(n);
        }
        js.append(all.emit());
        return js.toString();
    }

    /** Renders the table (inside a scrolling div when asked for). */
    @Override
    public NodeList getNodeList(Document document) {
        List<Row> sorted = sortedRows();
        Set<String> selected = hasSelectors() ? selectedValues(sorted) : Collections.<String>emptySet();
        Set<String> implicit = new LinkedHashSet<String>();
        for (SelectedObject s : getContext().getImplicitSelections()) {
            implicit.add(s.getId());
        }
        int offset = hasSelectors() ? 1 : 0;

        Element table = document.createElement("table");
        table.setAttribute("id", getName());
        table.setAttribute("class", "columnTable");
        table.setAttribute("cellspacing", "0");
        table.setAttribute("cellpadding", "2");
        if (!columnWidths.isEmpty()) {
            Element colgroup = document.createElement("colgroup");
            if (offset > 0) {
                colgroup.appendChild(document.createElement("col"));
            }
            for (int c = 0; c < columns; c++) {
                Element col = document.createElement("col");
                String w = columnWidths.get(c);
                if (w != null) {
                    col.setAttribute("width", w);
                }
                colgroup.appendChild(col);
            }
            table.appendChild(colgroup);
        }
        Element tbody = document.createElement("tbody");
        table.appendChild(tbody);

        if (headers != null) {
            Element tr = document.createElement("tr");
            tr.setAttribute("class", "columnTableHeader");
            Element first = null;
            if (offset > 0) {
                first = document.createElement("th");
                first.appendChild(WidgetDom.input(document, "hidden", getTableRBGName(), null, ""));
                tr.appendChild(first);
            }
            for (int c = 0; c < columns; c++) {
                Element th = document.createElement("th");
                if (first == null) {
                    first = th;
                }
                String h = c < headers.length ? headers[c] : null;
                if (userCanChangeSortOrder && h != null && h.length() > 0) {
                    Element a = document.createElement("a");
                    a.setAttribute("href", "#");
                    a.setAttribute("onclick", "setValue(" + Javascript.quote(getName() + ".sort") + ",'" + c
                        + "');" + PageG.getFormSubmitCommand() + "return false;");
                    WidgetDom.text(a, h);
                    th.appendChild(a);
                } else {
                    WidgetDom.text(th, h);
                }
                tr.appendChild(th);
            }
            if (userCanChangeSortOrder) {
                first.appendChild(WidgetDom.hidden(document, getName() + ".sort",
                    Integer.toString(currentSortColumn())));
            }
            tbody.appendChild(tr);
        }

        if (sorted.isEmpty()) {
            Element tr = document.createElement("tr");
            tr.setAttribute("id", getName() + "_empty");
            Element td = document.createElement("td");
            td.setAttribute("colspan", Integer.toString(columns + offset));
            td.setAttribute("class", "emptyTable");
            WidgetDom.text(td, emptyStr);
            tr.appendChild(td);
            tbody.appendChild(tr);
        }
        int i = 0;
        for (Row row : sorted) {
            Element tr = document.createElement("tr");
            String cls = i % 2 == 0 ? "even" : "odd";
            if (row.value != null && selected.contains(row.value)) {
                cls += " selected";
            } else if (row.id != null && implicit.contains(row.id)) {
                cls += " implicitSelection";
            }
            tr.setAttribute("class", cls);
            if (offset > 0) {
                Element td = document.createElement("td");
                td.setAttribute("class", "selector");
                if (headers == null && i == 0) {
                    td.appendChild(WidgetDom.input(document, "hidden", getTableRBGName(), null, ""));
                }
                Element in = WidgetDom.input(document, checkboxes ? "checkbox" : "radio", getTableRBGName(),
                    getTableRBGName() + "_" + i, row.value == null ? "" : row.value);
                if (row.value != null && selected.contains(row.value)) {
                    in.setAttribute("checked", "checked");
                }
                String js = selectorScript(row);
                if (js.length() > 0) {
                    in.setAttribute("onclick", js);
                }
                td.appendChild(in);
                tr.appendChild(td);
            }
            for (int c = 0; c < columns; c++) {
                Element td = document.createElement("td");
                td.setAttribute("data-col", Integer.toString(c));
                WidgetDom.content(td, c < row.cells.length ? row.cells[c] : null);
                tr.appendChild(td);
            }
            tbody.appendChild(tr);
            i++;
        }

        if (scrolling) {
            Element div = document.createElement("div");
            div.setAttribute("id", getName() + "_scroll");
            div.setAttribute("style", "overflow:auto;height:" + scrollHeight + "px;");
            div.appendChild(table);
            return WidgetDom.single(document, div);
        }
        return WidgetDom.single(document, table);
    }
}
