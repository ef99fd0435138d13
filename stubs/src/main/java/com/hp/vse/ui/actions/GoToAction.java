// Stand-in for the missing framework class GoToAction: navigates to a URL without coming back.
package com.hp.vse.ui.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/** Redirects the browser to a URL (absolute path or URL); nothing is pushed on the return stack. */
public class GoToAction extends Action {
    private String url;
    private final List<String[]> parameters = new ArrayList<String[]>();

    /** Creates the action; set the URL with {@link #setUrl(String)}. */
    public GoToAction() {
    }

    /** Creates the action for url. */
    public GoToAction(String url) {
        this.url = url;
    }

    /** Sets the URL (may hold %f / %F). */
    public void setUrl(String url) {
        this.url = url;
    }

    /** The URL as set. */
    public String getUrl() {
        return url;
    }

    /** Adds a query parameter to the target URL. */
    public void appendParameter(String name, String value) {
        parameters.add(new String[] {name, value});
    }

    /** The URL the browser is sent to. */
    protected String getTargetUrl(Context context, GlibSession session) {
        return UrlSupport.withParameters(UrlSupport.substitute(this, url, context, session), parameters);
    }

    /** Redirects to the target URL. */
    @Override
    public void perform(Context context, GlibSession session) throws IOException {
        context.redirect(getTargetUrl(context, session));
    }
}
