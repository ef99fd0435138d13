// Stand-in for the missing framework class LocalCallImplicitSelectionAction: calls a page for the selected or implicitly selected objects.
package com.hp.vse.ui.actions;

/**
 * Calls a context-relative URL template where %f becomes the ids (comma-separated) of the selected
 * objects of the action's types, explicit ones first, else the implicit ones (e.g. the host).
 */
public class LocalCallImplicitSelectionAction extends LocalCallSelectionAction implements ImplicitSelectionAction {
    /** Creates the action. */
    public LocalCallImplicitSelectionAction(String urlTemplate, String[] types, boolean multiple,
            boolean disparate) {
        super(urlTemplate, types, multiple, disparate);
    }
}
