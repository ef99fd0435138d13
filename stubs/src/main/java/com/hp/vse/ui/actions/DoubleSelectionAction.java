// Stand-in for the missing framework interface DoubleSelectionAction: a selection action with a secondary selection (%F).
package com.hp.vse.ui.actions;

/** A selection action that needs a primary selection (%f) and a secondary one (%F, e.g. the host). */
public interface DoubleSelectionAction extends SelectionAction {
    /** Type names of the secondary selection. */
    String[] getSecondarySelectionTypes();
}
