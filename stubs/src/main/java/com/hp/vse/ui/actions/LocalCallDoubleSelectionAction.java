// Stand-in for the missing framework class LocalCallDoubleSelectionAction: calls a page for the selected objects and their host.
package com.hp.vse.ui.actions;

import java.io.IOException;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/**
 * Calls a context-relative URL template where %f becomes the primary selected objects' ids
 * (comma-separated) and %F the secondary object's id (the host). Refused with an error when the
 * selection does not fit (see {@link SelectionRules}).
 */
public class LocalCallDoubleSelectionAction extends LocalCallAction implements DoubleSelectionAction {
    private String[] types = new String[0];
    private String[] secondaryTypes = new String[0];
    private boolean multiple;
    private boolean disparate;

    /** Creates an action without template or types (subclasses set them). */
    public LocalCallDoubleSelectionAction() {
    }

    /** Creates the action. */
    public LocalCallDoubleSelectionAction(String urlTemplate, String[] types, String[] secondaryTypes,
            boolean multiple, boolean disparate) {
        super(urlTemplate);
        this.types = types == null ? new String[0] : types;
        this.secondaryTypes = secondaryTypes == null ? new String[0] : secondaryTypes;
        this.multiple = multiple;
        this.disparate = disparate;
    }

    /** Primary selection types. */
    public String[] getSelectionTypes() {
        return types;
    }

    /** Secondary selection types. */
    public String[] getSecondarySelectionTypes() {
        return secondaryTypes;
    }

    /** True when several primary objects may be selected. */
    public boolean isMultipleSelection() {
        return multiple;
    }

    /** True when the primary objects may be of different types. */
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
