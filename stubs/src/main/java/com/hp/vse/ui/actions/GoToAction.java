// Stand-in for the missing framework class GoToAction: navigates to a URL without coming back.
package com.hp.vse.ui.actions;

import java.io.IOException;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/** Redirects the browser to a URL (absolute path or URL); nothing is pushed on the return stack. */
public class GoToAction extends UrlAction {
    /** Creates the action; set the URL with {@link #setUrl(String)}. */
    public GoToAction() {
        super(null);
    }

    /** Creates the action for url. */
    public GoToAction(String url) {
        super(url);
    }

    /** Redirects to the target URL. */
    @Override
    public void perform(Context context, GlibSession session) throws IOException {
        context.redirect(getTargetUrl(context, session));
    }
}
