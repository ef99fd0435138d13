// Stand-in for the missing framework interface PersistentSelection: a controller that filters the kept selection.
package com.hp.vse.ui.glib;

import java.util.Collection;

/** Implemented by controllers that decide, per request, which selected objects stay selected. */
public interface PersistentSelection {
    /** The selected objects (SelectedObject) that stay selected for this request. */
    Collection validateSelection(Context context, GlibSession session);
}
