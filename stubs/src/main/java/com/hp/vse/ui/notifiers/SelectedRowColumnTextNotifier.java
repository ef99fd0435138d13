// Stand-in for the missing framework class SelectedRowColumnTextNotifier: expression giving a cell text of the selected row.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.Javascript;

/**
 * Expression: the trimmed text of cell col in the row selected (radio button or first checked box) in the
 * given table, or null when no row is selected. Cells are counted as the row shows them: the selector cell
 * is cell 0, so the table's data column n is cell n + 1.
 */
public class SelectedRowColumnTextNotifier implements Notifier {
    private final String rbgName;
    private final int col;

    /** Text of cell col (0-based, the selector cell counted) of table's selected row. */
    public SelectedRowColumnTextNotifier(ColumnTableG table, int col) {
        this.rbgName = table.getTableRBGName();
        this.col = col;
    }

    /** The expression. */
    public String emit() {
        return "(function(){var r=document.getElementsByName(" + Javascript.quote(rbgName) + ");"
            + "for(var i=0;i<r.length;i++){if(r[i].checked){var t=r[i];"
            + "while(t&&t.nodeName!='TR'){t=t.parentNode;}if(!t){return null;}"
            + "var c=t.cells[" + col + "];if(!c){return null;}"
            + "var s=(c.textContent!==undefined)?c.textContent:c.innerText;"
            + "return s.replace(/^\\s+|\\s+$/g,'');}}return null;})()";
    }
}
