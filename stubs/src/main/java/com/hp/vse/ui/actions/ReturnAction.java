// Stand-in for the missing framework class ReturnAction: goes back to the page that called this one.
package com.hp.vse.ui.actions;

import java.io.IOException;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.SelectionCodec;

/**
 * Pops the session's return stack and redirects there; with an empty stack it goes to the main view
 * {@code /hpvm/view} (with {@code vmhost} when the request or the page state knows it).
 */
public class ReturnAction extends Action {
    /** Creates the action. */
    public ReturnAction() {
    }

    /** Redirects to the caller. */
    @Override
    public void perform(Context context, GlibSession session) throws IOException {
        String url = session.getReturnStack().pollFirst();
        if (url == null) {
            String host = context.getParameter("vmhost");
            if (host == null || host.length() == 0) {
                host = context.getProperty("vmhost");
            }
            url = context.getContextPath() + "/hpvm/view"
                    + (host == null || host.length() == 0 ? "" : "?vmhost=" + SelectionCodec.urlEncode(host));
        }
        context.redirect(url);
    }
}
