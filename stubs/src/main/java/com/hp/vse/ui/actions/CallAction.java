// Stand-in for the missing framework class CallAction: opens a page that can come back with ReturnAction.
package com.hp.vse.ui.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;

/**
 * Calls a page: pushes the current page's URL on the session's return stack, then redirects to the
 * target URL with the query parameter {@code returnUrlField} = the caller's URL. ReturnAction comes
 * back.
 */
public class CallAction extends Action {
    /** Query parameter (and so state/property of the called page) holding the caller's URL. */
    public static final String RETURN_URL_FIELD = "returnUrlField";

    private String url;
    private final List<String[]> parameters = new ArrayList<String[]>();

    /** Creates the action; set the URL with {@link #setUrl(String)}. */
    public CallAction() {
    }

    /** Creates the action for url (an absolute path or URL). */
    public CallAction(String url) {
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

    /** The URL the browser is sent to (without the return parameter). */
    protected String getTargetUrl(Context context, GlibSession session) {
        return UrlSupport.withParameters(UrlSupport.substitute(this, url, context, session), parameters);
    }

    /** Pushes the current page and redirects to the target. */
    @Override
    public void perform(Context context, GlibSession session) throws IOException {
        String caller = context.getPageUrl();
        session.getReturnStack().push(caller);
        List<String[]> ret = new ArrayList<String[]>();
        ret.add(new String[] {RETURN_URL_FIELD, caller});
        context.redirect(UrlSupport.withParameters(getTargetUrl(context, session), ret));
    }
}
