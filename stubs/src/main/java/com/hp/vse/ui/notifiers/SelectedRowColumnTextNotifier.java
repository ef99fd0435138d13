// Stand-in for the missing framework class SelectedRowColumnTextNotifier: expression giving a cell text of the selected row.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.ColumnTableG;

/**
 * Expression: the trimmed text of column col in the row selected (radio button or first checked box) in the
 * given table, or null when no row is selected. Data cells carry {@code data-col="<col>"}.
 */
public class SelectedRowColumnTextNotifier implements Notifier {
    private final String rbgName;
    private final int col;

    /** Text of column col (0-based, selector column not counted) of table's selected row. */
    public SelectedRowColumnTextNotifier(ColumnTableG table, int col) {
        this.rbgName = table.getTableRBGName();
        this.col = col;
    }

    /** The expression. */
    public String emit() {
        return "(function(){var r=document.getElementsByName(" + JsText.quote(rbgName) + ");"
            + "for(var i=0;i<r.length;i++){if(r[i].checked){var t=r[i];"
            + "while(t&&t.nodeName!='TR'){t=t.parentNode;}if(!t){return null;}"
            + "var c=t.cells;for(var j=0;j<c.length;j++){if(c[j].getAttribute('data-col')=='" + col + "'){"
            + "var s=(c[j].textContent!==undefined)?c[j].textContent:c[j].innerText;"
            + "return s.replace(/^\\s+|\\s+$/g,'');}}return null;}}return null;})()";
    }
}
