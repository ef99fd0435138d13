// Stand-in for the missing framework interface ImplicitSelectionAction: a selection action that also accepts implicit selections.
package com.hp.vse.ui.actions;

/** A selection action that, when nothing fitting is explicitly selected, applies to the implicit selections. */
public interface ImplicitSelectionAction extends SelectionAction {
}
