// Stand-in for the missing framework class LocalCallDoubleSelectionExplicitAction: like LocalCallDoubleSelectionAction, explicit selections only.
package com.hp.vse.ui.actions;

/** A LocalCallDoubleSelectionAction whose primary objects must be explicitly selected. */
public class LocalCallDoubleSelectionExplicitAction extends LocalCallDoubleSelectionAction
        implements SelectionRules.ExplicitOnly {
    /** Creates the action. */
    public LocalCallDoubleSelectionExplicitAction(String urlTemplate, String[] types,
            String[] secondaryTypes, boolean multiple, boolean disparate) {
        super(urlTemplate, types, secondaryTypes, multiple, disparate);
    }
}
