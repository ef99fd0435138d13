// Stand-in for the missing framework class Action: a server-side operation run when the page asks for it.
package com.hp.vse.ui.actions;

import java.io.IOException;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/**
 * A server-side operation. A page registers it with {@link Context#registerAction(Action)}; a request
 * carrying {@code glib_action=<id>} performs it before the next page is built. Problems are reported
 * with {@link Context#addError(String)}.
 */
public abstract class Action {

    /** Creates an action. */
    public Action() {
    }

    /** Does the work of the action. */
    public abstract void perform(Context context, GlibSession session) throws IOException;

    /** Help application id of the action's page; the default is the context's. */
    public String getP(Context context) {
        return context.getHelpApplicationID();
    }
}
