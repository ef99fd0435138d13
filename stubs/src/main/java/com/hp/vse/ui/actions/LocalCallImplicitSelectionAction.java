// Stand-in for the missing framework class LocalCallImplicitSelectionAction: calls a page for the selected or implicitly selected objects.
package com.hp.vse.ui.actions;

import java.io.IOException;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/**
 * Calls a context-relative URL template where %f becomes the ids (comma-separated) of the selected
 * objects of the action's types, explicit ones first, else the implicit ones (e.g. the host).
 */
public class LocalCallImplicitSelectionAction extends LocalCallAction implements ImplicitSelectionAction {
    private String[] types = new String[0];
    private boolean multiple;
    private boolean disparate;

    /** Creates an action without template or types. */
    public LocalCallImplicitSelectionAction() {
    }

    /** Creates the action. */
    public LocalCallImplicitSelectionAction(String urlTemplate, String[] types, boolean multiple,
            boolean disparate) {
        super(urlTemplate);
        this.types = types == null ? new String[0] : types;
        this.multiple = multiple;
        this.disparate = disparate;
    }

    /** Selection types. */
    public String[] getSelectionTypes() {
        return types;
    }

    /** True when several objects may be selected. */
    public boolean isMultipleSelection() {
        return multiple;
    }

    /** True when the objects may be of different types. */
    public boolean isDisparateSelection() {
        return disparate;
    }

    /** Calls the page when the selection fits, else adds an error. */
    @Override
    public void perform(Context context, GlibSession session) throws IOException {
        if (!SelectionRules.fits(this, session.getTypedSelection(), context.getKnownImplicitSelections())) {
            context.addError(context.getResource("SelectionDoesNotFit"));
            return;
        }
        super.perform(context, session);
    }
}
