// Stand-in for the missing framework interface SelectionAction: an action that applies to the current selection.
package com.hp.vse.ui.actions;

/** An action that applies to selected objects; the rules decide when it is enabled. */
public interface SelectionAction {
    /** Type names the (primary) selected objects must have. */
    String[] getSelectionTypes();

    /** True when more than one object may be selected. */
    boolean isMultipleSelection();

    /** True when the selected objects may be of different types among getSelectionTypes(). */
    boolean isDisparateSelection();
}
