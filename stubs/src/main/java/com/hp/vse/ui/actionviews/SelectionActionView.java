// Stand-in for the missing framework class SelectionActionView: a menu entry enabled by the current selection.
package com.hp.vse.ui.actionviews;

import java.util.Collection;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.SelectionAction;
import com.hp.vse.ui.actions.SelectionRules;
import com.hp.vse.ui.conditions.Condition;

/**
 * A menu entry whose action applies to the selection. It is enabled when the selection fits the
 * action's rules (types, multiple, disparate, secondary; see SelectionRules) and the optional
 * client-side condition holds; otherwise it shows its disabled reason.
 */
public class SelectionActionView extends ActionView {
    private final String disabledReason;
    private final SelectionAction selectionAction;
    private final Condition condition;

    /** Creates the entry. */
    public SelectionActionView(String label, String description, String disabledReason,
            SelectionAction action) {
        this(label, description, disabledReason, null, action);
    }

    /** Creates the entry with an extra client-side enabling condition. */
    public SelectionActionView(String label, String description, String disabledReason,
            Condition condition, SelectionAction action) {
        super(label, description, action instanceof Action ? (Action) action : null);
        this.disabledReason = disabledReason;
        this.selectionAction = action;
        this.condition = condition;
    }

    /** Why the entry is disabled when the selection does not fit. */
    public String getDisabledReason() {
        return disabledReason;
    }

    /** The selection action. */
    public SelectionAction getSelectionAction() {
        return selectionAction;
    }

    /** The extra client-side condition, or null. */
    public Condition getCondition() {
        return condition;
    }

    /** True when the given explicit and implicit selections fit the action. */
    public boolean isEnabledFor(Collection<?> explicit, Collection<?> implicit) {
        return selectionAction != null && SelectionRules.fits(selectionAction, explicit, implicit);
    }
}
