// Stand-in for the missing framework class ControllerBase: the per-servlet page controller kept for each session.
package com.hp.vse.session;

import java.io.IOException;

import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;

/**
 * A page controller. ServletBase keeps one instance per HTTP session and servlet and calls, per
 * request: {@link #update}, then (when the request carries an action) {@link #getParameters} and the
 * action, then {@link #createPage}.
 */
public abstract class ControllerBase {

    /** Creates a controller (ServletBase uses the no-arg constructor). */
    public ControllerBase() {
    }

    /** Called first on every request. The default does nothing. */
    public void update(Context context, VsSession session) {
    }

    /** The form input of this request for the action being performed; the default is null. */
    public Parameters getParameters(Context context) {
        return null;
    }

    /** Builds the page of this request. */
    public abstract PageG createPage(Context context, VsSession session) throws IOException;
}
