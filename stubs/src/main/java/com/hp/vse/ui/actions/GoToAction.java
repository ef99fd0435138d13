// Stand-in for the missing framework class GoToAction: navigates to a URL without coming back.
package com.hp.vse.ui.actions;

import java.io.IOException;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/**
 * Redirects the browser to a URL (absolute path or URL); nothing is pushed on the return stack, and a
 * go-to back to the caller (the page on top of the stack) ends the call: it is taken off the stack.
 */
public class GoToAction extends UrlAction {
    /** Creates the action; set the URL with {@link #setUrl(String)}. */
    public GoToAction() {
        super(null);
    }

    /** Creates the action for url. */
    public GoToAction(String url) {
        super(url);
    }

    /** Redirects to the target URL; ends the call when that is the caller. */
    @Override
    public void perform(Context context, GlibSession session) throws IOException {
        String url = getTargetUrl(context, session);
        if (url.equals(session.getReturnStack().peekFirst())) {
            session.getReturnStack().pop();
        }
        context.redirect(url);
    }
}
