// Helper of the stand-in selection notifiers: the client-side selection kept in the hidden form field glib_selection.
package com.hp.vse.ui.notifiers;

import java.util.Collection;
import java.util.Collections;

import com.hp.vse.ui.glib.Javascript;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.ui.glib.SelectionCodec;

/**
 * The browser keeps the explicit selection in the hidden field {@code glib_selection} of mainForm, in the
 * {@link SelectionCodec} text form (entries joined by ';', each {@code id,guid,type|type,label} URL-encoded).
 * The server parses the posted field into the session's typed selection.
 */
final class SelectionField {
    /** Name and id of the hidden field. */
    static final String FIELD = "glib_selection";

    private SelectionField() {
    }

    /** The encoded id, i.e. the first field of an entry. */
    static String key(String id) {
        return SelectionCodec.urlEncode(id);
    }

    /** The encoded entry of one selected object. */
    static String entry(String id, String guid, Collection<?> types, String label) {
        String[] t = new String[types == null ? 0 : types.size()];
        int i = 0;
        if (types != null) {
            for (Object type : types) {
                t[i++] = type == null ? "" : type.toString();
            }
        }
        return SelectionCodec.encode(Collections.singletonList(new SelectedObject(id, guid, t, label)));
    }

    /**
     * Script declaring f = the selection field (created inside mainForm if missing; the enclosing function
     * returns when there is no form) and a = its entries.
     */
    static String fieldScript() {
        return "var f=document.getElementById('" + FIELD + "');"
            + "if(!f){var m=document.getElementById('mainForm');if(!m){return;}"
            + "f=document.createElement('input');f.type='hidden';f.name='" + FIELD + "';f.id='" + FIELD + "';"
            + "m.appendChild(f);}"
            + "var a=f.value?f.value.split(';'):[];";
    }

    /** Script expression: true when the id is in the selection field. */
    static String isSelected(String id) {
        return "(function(){var f=document.getElementById('" + FIELD + "');if(!f||!f.value){return false;}"
            + "var a=f.value.split(';');for(var i=0;i<a.length;i++){if(a[i].split(',')[0]=="
            + Javascript.quote(key(id)) + "){return true;}}return false;})()";
    }
}
