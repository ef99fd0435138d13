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
public class CallAction extends UrlAction {
    /** Query parameter (and so state/property of the called page) holding the caller's URL. */
    public static final String RETURN_URL_FIELD = "returnUrlField";

    /** Creates the action; set the URL with {@link #setUrl(String)}. */
    public CallAction() {
        super(null);
    }

    /** Creates the action for url (an absolute path or URL). */
    public CallAction(String url) {
        super(url);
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
