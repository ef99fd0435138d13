// Stand-in for the missing framework class LocalCallDoubleSelectionAction: calls a page for the selected objects and their host.
package com.hp.vse.ui.actions;

/**
 * Calls a context-relative URL template where %f becomes the primary selected objects' ids
 * (comma-separated) and %F the secondary object's id (the host). Refused with an error when the
 * selection does not fit (see {@link SelectionRules}).
 */
public class LocalCallDoubleSelectionAction extends LocalCallSelectionAction implements DoubleSelectionAction {
    private String[] secondaryTypes = new String[0];

    /** Creates an action without template or types (subclasses set them). */
    public LocalCallDoubleSelectionAction() {
    }

    /** Creates the action. */
    public LocalCallDoubleSelectionAction(String urlTemplate, String[] types, String[] secondaryTypes,
            boolean multiple, boolean disparate) {
        super(urlTemplate, types, multiple, disparate);
        this.secondaryTypes = secondaryTypes == null ? new String[0] : secondaryTypes;
    }

    /** Secondary selection types. */
    public String[] getSecondarySelectionTypes() {
        return secondaryTypes;
    }
}
