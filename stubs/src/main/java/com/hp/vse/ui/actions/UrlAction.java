// Stand-in helper of the missing UI framework: the target URL shared by CallAction and GoToAction.
package com.hp.vse.ui.actions;

import java.util.ArrayList;
import java.util.List;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/** An action that sends the browser to a URL (absolute path or URL) with added query parameters. */
abstract class UrlAction extends Action {
    private String url;
    private final List<String[]> parameters = new ArrayList<String[]>();

    UrlAction(String url) {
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

    /** The URL the browser is sent to (for a call, without the return parameter). */
    protected String getTargetUrl(Context context, GlibSession session) {
        return UrlSupport.withParameters(UrlSupport.substitute(this, url, context, session), parameters);
    }
}
