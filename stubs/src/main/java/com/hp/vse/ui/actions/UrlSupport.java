// Stand-in helper of the missing UI framework: builds the target URLs of the navigation actions.
package com.hp.vse.ui.actions;

import java.util.Collection;
import java.util.List;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.ui.glib.SelectionCodec;

/** URL building shared by the call and go-to actions. */
final class UrlSupport {
    private UrlSupport() {
    }

    /** url with the parameters appended as a query ("?" or "&"). */
    static String withParameters(String url, List<String[]> params) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        for (String[] p : params) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            sb.append(SelectionCodec.urlEncode(p[0])).append('=').append(SelectionCodec.urlEncode(p[1]));
        }
        return sb.toString();
    }

    /**
     * Replaces %f and %F. For a selection action %f is its primary objects' ids (URL-encoded,
     * comma-separated) and %F its secondary object's id. Other actions have no selection: a query
     * parameter whose value is %f or %F is left out (e.g. "/hpvm/create?vmhost=%f" gives "/hpvm/create").
     */
    static String substitute(Object action, String url, Context ctx, GlibSession session) {
        if (url == null || url.indexOf('%') < 0) {
            return url;
        }
        if (!(action instanceof SelectionAction)) {
            String s = url.replaceAll("[?&][^=&?#]*=%[fF](?=&|#|$)", "");
            int q = s.indexOf('?');
            int amp = s.indexOf('&');
            if (amp >= 0 && (q < 0 || amp < q)) {
                s = s.substring(0, amp) + "?" + s.substring(amp + 1);
            }
            return s.replace("%F", "").replace("%f", "");
        }
        Collection<?> explicit = session == null ? null : session.getTypedSelection();
        Collection<SelectedObject> implicit = ctx.getKnownImplicitSelections();
        SelectionAction sa = (SelectionAction) action;
        StringBuilder ids = new StringBuilder();
        for (SelectedObject o : SelectionRules.primary(sa, explicit, implicit)) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(SelectionCodec.urlEncode(o.getId()));
        }
        SelectedObject sec = SelectionRules.secondary(sa, explicit, implicit);
        String bigF = sec == null ? "" : SelectionCodec.urlEncode(sec.getId());
        return url.replace("%F", bigF).replace("%f", ids.toString());
    }
}
