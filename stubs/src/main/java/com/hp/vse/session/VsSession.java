// Stand-in for the missing framework class VsSession: the application's session over the HTTP session.
package com.hp.vse.session;

import java.util.Collection;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import com.hp.vse.datamgr.VsCollectorFacade;
import com.hp.vse.datamgr.VsCollectorFacadeable;
import com.hp.vse.ui.actions.SelectionRules;
import com.hp.vse.ui.actions.SelectionAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.util.prop.VsServerProperty_t;

/**
 * The application session, one per HTTP session: attributes, locale, user, the data-layer facade
 * and the selection an action applies to.
 */
public class VsSession extends GlibSession {
    private static final String KEY = VsSession.class.getName();

    private VsCollectorFacadeable facade;
    private volatile Locale locale;

    /** Wraps an HTTP session. */
    public VsSession(HttpSession httpSession) {
        super(httpSession);
    }

    /** The VsSession of an HTTP session, created on first use. */
    public static VsSession forHttpSession(HttpSession httpSession) {
        synchronized (httpSession) {
            VsSession s = (VsSession) httpSession.getAttribute(KEY);
            if (s == null) {
                s = new VsSession(httpSession);
                httpSession.setAttribute(KEY, s);
            }
            return s;
        }
    }

    /** The locale of the current request (or of the last request of this session). */
    public Locale getLocale() {
        Context ctx = Context.getCurrent();
        if (ctx != null && ctx.getSession() == this) {
            locale = ctx.getLocale();
        }
        return locale != null ? locale : Locale.getDefault();
    }

    /** The user of the session: the setting SMH_USER. */
    public String getUser() {
        return VsServerProperty_t.SMH_USER.getValue();
    }

    /** The session's data-layer facade (one per HTTP session). */
    public synchronized VsCollectorFacadeable getCollectorFacade() {
        if (facade == null) {
            facade = new VsCollectorFacade(getUser());
        }
        return facade;
    }

    /**
     * The selected objects the action applies to (its primary selection): the explicit selection's
     * objects of the action's types, or, for actions that accept them, the implicit selections of
     * those types.
     */
    public Collection<SelectedObject> getSelectionFor(SelectionAction action) {
        return SelectionRules.primary(action, getTypedSelection(), implicitSelections());
    }

    private Collection<SelectedObject> implicitSelections() {
        Context ctx = Context.getCurrent();
        return ctx == null ? null : ctx.getKnownImplicitSelections();
    }
}
