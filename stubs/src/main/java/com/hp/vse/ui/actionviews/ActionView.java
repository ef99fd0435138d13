// Stand-in for the missing framework class ActionView: a label, a description and what clicking does.
package com.hp.vse.ui.actionviews;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Javascript;
import com.hp.vse.ui.notifiers.Notifier;

/**
 * A label, a description (tooltip) and the behaviour of a click: either a server-side action
 * (performed through {@code glibAction('<id>')}) or a client-side notifier. Rendered by LinkG and by
 * menus.
 */
public class ActionView {
    private final String label;
    private final String description;
    private final Action action;
    private final Notifier notifier;

    /** A view that performs action on the server when clicked. */
    public ActionView(String label, String description, Action action) {
        this.label = label;
        this.description = description;
        this.action = action;
        this.notifier = null;
    }

    /** A client-side view that runs notifier's script when clicked (the last argument is unused). */
    public ActionView(String label, String description, Notifier notifier, Object unused) {
        this.label = label;
        this.description = description;
        this.action = null;
        this.notifier = notifier;
    }

    /** The label. */
    public String getLabel() {
        return label;
    }

    /** The description (tooltip). */
    public String getDescription() {
        return description;
    }

    /** The server-side action, or null for a client-side view. */
    public Action getAction() {
        return action;
    }

    /**
     * Script run on click: the notifier's script, or {@code glibAction('<id>');} for the action
     * registered with context.
     */
    public String getClickScript(Context context) {
        if (notifier != null) {
            return notifier.emit();
        }
        if (action != null) {
            return "glibAction('" + Javascript.encode(context.registerAction(action)) + "');";
        }
        return "";
    }
}
