// Stand-in for the missing framework interface Parameters: the form input an action reads.
package com.hp.vse.ui.actions;

/**
 * Marker for a controller's view of the submitted form; returned by the controller's
 * getParameters(Context) and handed to the action through Context.getActionParameters().
 */
public interface Parameters {
}
