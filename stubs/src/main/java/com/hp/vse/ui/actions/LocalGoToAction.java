// Stand-in for the missing framework class LocalGoToAction: navigates to a page of this web application.
package com.hp.vse.ui.actions;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/** A GoToAction whose URL is relative to the web application's context path. */
public class LocalGoToAction extends GoToAction {
    /** Creates the action; set the URL with setUrl. */
    public LocalGoToAction() {
    }

    /** Creates the action for a context-relative URL such as "/hpvm/view". */
    public LocalGoToAction(String relativeUrl) {
        super(relativeUrl);
    }

    /** Context path + the relative URL. */
    @Override
    protected String getTargetUrl(Context context, GlibSession session) {
        return context.getContextPath() + super.getTargetUrl(context, session);
    }
}
