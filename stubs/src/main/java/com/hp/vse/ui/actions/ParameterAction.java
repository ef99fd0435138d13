// Stand-in for the missing framework class ParameterAction: an action that reads the controller's Parameters.
package com.hp.vse.ui.actions;

/** An action that reads its input from {@code context.getActionParameters()}. */
public abstract class ParameterAction extends Action {
    /** Creates the action. */
    public ParameterAction() {
    }
}
