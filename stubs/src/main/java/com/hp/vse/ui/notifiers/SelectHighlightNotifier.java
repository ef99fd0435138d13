// Stand-in for the missing framework class SelectHighlightNotifier: highlights a selectable element when selected.
package com.hp.vse.ui.notifiers;

import java.util.Collection;

import com.hp.vse.ui.glib.Javascript;

/**
 * Marks the element with id columnName with the CSS class {@code glibSelected} while the object is
 * selected: the state is the checkbox's when there is one, else whether the id is in glib_selection.
 */
public class SelectHighlightNotifier implements Notifier {
    private final String id;
    private final String checkboxName;
    private final String columnName;

    /** Highlight for object id shown in element columnName; checkboxName may be null. */
    public SelectHighlightNotifier(String id, String guidOrHost, Collection types, String displayName,
            String checkboxName, String columnName) {
        this.id = id;
        this.checkboxName = checkboxName;
        this.columnName = columnName;
    }

    /** Script setting or clearing the highlight class. */
    public String emit() {
        StringBuilder b = new StringBuilder("(function(){var on=").append(SelectionField.isSelected(id))
            .append(";");
        if (checkboxName != null) {
            b.append("var c=document.getElementById(").append(Javascript.quote(checkboxName)).append(");");
            b.append("if(c){on=c.checked;}");
        }
        b.append("var e=document.getElementById(").append(Javascript.quote(columnName)).append(");");
        b.append("if(e){var n=(' '+e.className+' ').replace(/ glibSelected /g,' ').replace(/^ +| +$/g,'');");
        b.append("e.className=on?(n?n+' ':'')+'glibSelected':n;}})();");
        return b.toString();
    }
}
