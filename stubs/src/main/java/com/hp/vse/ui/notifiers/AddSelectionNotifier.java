// Stand-in for the missing framework class AddSelectionNotifier: adds an object to the client-side selection.
package com.hp.vse.ui.notifiers;

import java.util.Collection;

import com.hp.vse.ui.glib.Javascript;

/** Adds (id, guid, types, label) to the selection field glib_selection, once. */
public class AddSelectionNotifier implements Notifier {
    private final String id;
    private final String entry;

    /** Selects the object id (guid or host may be null; types are type names or objects whose toString is one). */
    public AddSelectionNotifier(String id, String guidOrHost, Collection types, String displayName) {
        this.id = id;
        this.entry = SelectionField.entry(id, guidOrHost, types, displayName);
    }

    /** Script appending the entry unless the id is already selected. */
    public String emit() {
        return "(function(){" + SelectionField.fieldScript()
            + "var k=" + Javascript.quote(SelectionField.key(id)) + ";"
            + "for(var i=0;i<a.length;i++){if(a[i].split(',')[0]==k){return;}}"
            + "a.push(" + Javascript.quote(entry) + ");f.value=a.join(';');})();";
    }
}
