// Stand-in helper of the missing UI framework: the part LocalCallDoubleSelectionAction and LocalCallImplicitSelectionAction share.
package com.hp.vse.ui.actions;

import java.io.IOException;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/**
 * Calls a context-relative URL template for the selected objects of the action's types; refused with
 * an error when the selection does not fit (see {@link SelectionRules}).
 */
abstract class LocalCallSelectionAction extends LocalCallAction implements SelectionAction {
    private String[] types = new String[0];
    private boolean multiple;
    private boolean disparate;

    LocalCallSelectionAction() {
    }

    LocalCallSelectionAction(String urlTemplate, String[] types, boolean multiple, boolean disparate) {
        super(urlTemplate);
        this.types = types == null ? new String[0] : types;
        this.multiple = multiple;
        this.disparate = disparate;
    }

    /** (Primary) selection types. */
    public String[] getSelectionTypes() {
        return types;
    }

    /** True when several (primary) objects may be selected. */
    public boolean isMultipleSelection() {
        return multiple;
    }

    /** True when the (primary) objects may be of different types. */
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
