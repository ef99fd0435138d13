// Stand-in for the missing framework class ActionNotifier: submits the form so a server-side action is performed.
package com.hp.vse.ui.notifiers;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Javascript;

/**
 * Submits the page form carrying the action: the action is registered with the current request's
 * Context ({@code Context.registerAction}) and the emitted script is {@code glibAction('<id>');}.
 */
public class ActionNotifier implements Notifier {
    private final Action action;
    private Context registeredWith;
    private String id;

    /** A notifier that performs action on the server when run. */
    public ActionNotifier(Action action) {
        this.action = action;
    }

    /** {@code glibAction('<id>');} for the registered action. */
    public String emit() {
        Context context = Context.getCurrent();
        if (context == null) {
            throw new IllegalStateException("ActionNotifier emitted outside a request");
        }
        // Registered once per request, however often the script is emitted.
        if (id == null || registeredWith != context) {
            id = context.registerAction(action);
            registeredWith = context;
        }
        return "glibAction(" + Javascript.quote(id) + ");";
    }
}
