// Stand-in for the missing framework class LocalCallAction: calls a page of this web application.
package com.hp.vse.ui.actions;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/** A CallAction whose URL is relative to the web application's context path. */
public class LocalCallAction extends CallAction {
    /** Creates the action; set the URL with setUrl. */
    public LocalCallAction() {
    }

    /** Creates the action for a context-relative URL such as "/hpvm/eulaprompt". */
    public LocalCallAction(String relativeUrl) {
        super(relativeUrl);
    }

    /** Context path + the relative URL. */
    @Override
    protected String getTargetUrl(Context context, GlibSession session) {
        return context.getContextPath() + super.getTargetUrl(context, session);
    }
}
