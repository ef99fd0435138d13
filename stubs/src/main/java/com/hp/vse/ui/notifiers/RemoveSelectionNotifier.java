// Stand-in for the missing framework class RemoveSelectionNotifier: removes an object from the client-side selection.
package com.hp.vse.ui.notifiers;

import java.util.Collection;

import com.hp.vse.ui.glib.Javascript;

/** Removes the object id from the selection field glib_selection. */
public class RemoveSelectionNotifier implements Notifier {
    private final String id;

    /** Deselects the object id (the other arguments identify it as in AddSelectionNotifier). */
    public RemoveSelectionNotifier(String id, String guidOrHost, Collection types, String displayName) {
        this.id = id;
    }

    /** Script dropping every entry of the id. */
    public String emit() {
        return "(function(){" + SelectionField.fieldScript()
            + "var k=" + Javascript.quote(SelectionField.key(id)) + ",b=[];"
            + "for(var i=0;i<a.length;i++){if(a[i].split(',')[0]!=k){b.push(a[i]);}}"
            + "f.value=b.join(';');})();";
    }
}
