// Stand-in for the missing framework class Context: the per-request UI context (parameters, gadget state, errors, actions).
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.notifiers.CompoundNotifier;
import com.hp.vse.util.prop.VsServerProperty_t;

/**
 * Per-request UI context: request parameters, the gadget state store (kept per controller in the
 * session, so it survives requests), errors, help ids, implicit selections, registered actions, the
 * page-load notifier and a pending redirect.
 */
public class Context {

    /** Request parameter carrying the id of the action to perform. */
    public static final String ACTION_PARAM = "glib_action";
    /** Request parameter carrying the client-side explicit selection. */
    public static final String SELECTION_PARAM = "glib_selection";

    private static final int MAX_ACTIONS = 500;

    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<Context>();

    /**
     * What one controller keeps in the session across requests: the gadget state, the registered
     * actions and the URL of the page it last showed.
     */
    public static class Store {
        private final Map<String, Object> state = new HashMap<String, Object>();
        private final LinkedHashMap<String, Action> actions = new LinkedHashMap<String, Action>() {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Action> eldest) {
                return size() > MAX_ACTIONS;
            }
        };
        private int actionCounter;
        private String pageUrl;
        private List<SelectedObject> lastImplicitSelections = new ArrayList<SelectedObject>();

        /** Records the URL (with query) of the page this controller shows. */
        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        /** Records the implicit selections of the page this controller last built. */
        public void setLastImplicitSelections(Collection<SelectedObject> selections) {
            lastImplicitSelections = new ArrayList<SelectedObject>(selections);
        }
    }

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final GlibSession session;
    private final Store store;
    private final String scriptName;
    private final Map<String, String[]> parameterOverrides = new HashMap<String, String[]>();
    private final List<String> errors = new ArrayList<String>();
    private final List<SelectedObject> implicitSelections = new ArrayList<SelectedObject>();
    private final Map<String, Gadget> gadgets = new HashMap<String, Gadget>();
    private CompoundNotifier pageLoadNotifier;
    private Parameters actionParameters;
    private String redirectUrl;
    private String helpBundle;
    private String helpApplicationID;
    private String helpTopicID;
    private boolean finished;

    /**
     * Creates the context of one request.
     *
     * @param request the HTTP request
     * @param response the HTTP response
     * @param session the glib session of the HTTP session
     * @param store the controller's state kept in the session
     * @param scriptName context path + servlet path of the current servlet
     */
    public Context(HttpServletRequest request, HttpServletResponse response, GlibSession session,
            Store store, String scriptName) {
        this.request = request;
        this.response = response;
        this.session = session;
        this.store = store;
        this.scriptName = scriptName;
    }

    /** The context of the request the current thread is serving, or null. */
    public static Context getCurrent() {
        return CURRENT.get();
    }

    /** Makes ctx the current thread's context (null clears it); called by the servlet. */
    public static void setCurrent(Context ctx) {
        if (ctx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
    }

    /** Marks the request of this context as over (called by the servlet when it is done). */
    public void finish() {
        finished = true;
    }

    /**
     * The context that request-level calls go to: this one, or, once its request is over, the
     * current request's context of the same controller (gadgets and actions built for an earlier
     * page are used again when the next request performs an action).
     */
    private Context live() {
        if (!finished) {
            return this;
        }
        Context cur = CURRENT.get();
        return cur != null && cur.store == store ? cur : this;
    }

    /** The glib session of this request. */
    public GlibSession getSession() {
        Context l = live();
        if (l != this) {
            return l.getSession();
        }
        return session;
    }

    // ---------------------------------------------------------------- parameters

    /** Request parameter value (first value), or null when absent. */
    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    /** All values of a request parameter, or null when absent. */
    public String[] getParameterValues(String name) {
        Context l = live();
        if (l != this) {
            return l.getParameterValues(name);
        }
        if (parameterOverrides.containsKey(name)) {
            return parameterOverrides.get(name);
        }
        return request == null ? null : request.getParameterValues(name);
    }

    /** Overrides the values of a request parameter for the rest of this request (null removes it). */
    public void setParameterValues(String name, String[] values) {
        Context l = live();
        if (l != this) {
            l.setParameterValues(name, values);
            return;
        }
        parameterOverrides.put(name, values);
    }

    // ---------------------------------------------------------------- state / properties

    /** State value stored under key (String, String[] or another object), or null. */
    public Object getState(String key) {
        return store.state.get(key);
    }

    /** Stores a state value under key; null removes it. */
    public void setState(String key, Object value) {
        if (value == null) {
            store.state.remove(key);
        } else {
            store.state.put(key, value);
        }
    }

    /** Removes the state of base and of everything derived from it: base, base.*, base_*. */
    public void clearStateFor(String base) {
        for (Iterator<String> it = store.state.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            if (key.equals(base) || key.startsWith(base + ".") || key.startsWith(base + "_")) {
                it.remove();
            }
        }
    }

    /** Named property that survives requests (the gadget state store); first value if several. */
    public String getProperty(String name) {
        Object value = store.state.get(name);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length == 0 ? null : values[0];
        }
        return value instanceof String ? (String) value : null;
    }

    /** Sets a named property; null removes it. */
    public void setProperty(String name, String value) {
        setState(name, value);
    }

    // ---------------------------------------------------------------- errors

    /** Adds a user-visible error message; the page shows it in its error list. */
    public void addError(String message) {
        Context l = live();
        if (l != this) {
            l.addError(message);
            return;
        }
        errors.add(message);
    }

    /** The errors added during this request. */
    public List<String> getErrors() {
        Context l = live();
        if (l != this) {
            return l.getErrors();
        }
        return errors;
    }

    // ---------------------------------------------------------------- locale, bundles, resources

    /** Locale of the request. */
    public Locale getLocale() {
        Context l = live();
        if (l != this) {
            return l.getLocale();
        }
        return request == null ? Locale.getDefault() : request.getLocale();
    }

    /** The resource bundle baseName for the request locale. */
    public ResourceBundle getBundle(String baseName) {
        return ResourceBundle.getBundle(baseName, getLocale());
    }

    /** A framework-level localized string (e.g. "ButtonOKLabel"); the key itself when unknown. */
    public String getResource(String key) {
        try {
            return ResourceBundle.getBundle(GlibResources.class.getName(), getLocale()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** Response character set, for a page's Content-Type meta tag. */
    public String getCharset() {
        Context l = live();
        if (l != this) {
            return l.getCharset();
        }
        String cs = response == null ? null : response.getCharacterEncoding();
        return cs == null ? "UTF-8" : cs;
    }

    // ---------------------------------------------------------------- urls, environment

    /** Web-app context path, e.g. "/vse" (empty for the root context). */
    public String getContextPath() {
        Context l = live();
        if (l != this) {
            return l.getContextPath();
        }
        return request == null ? "" : request.getContextPath();
    }

    /** URL path of the current servlet: context path + servlet path. */
    public String getScriptName() {
        return scriptName;
    }

    /**
     * URL (path and query) of the page the user is on: the request URL for a GET, otherwise the last
     * page this servlet showed (or its script name).
     */
    public String getPageUrl() {
        Context l = live();
        if (l != this) {
            return l.getPageUrl();
        }
        if (request != null && "GET".equalsIgnoreCase(request.getMethod())
                && request.getParameter(ACTION_PARAM) == null) {
            String q = request.getQueryString();
            return request.getRequestURI() + (q == null ? "" : "?" + q);
        }
        return store.pageUrl != null ? store.pageUrl : scriptName;
    }

    /** True when running in the central management server ("SIM") rather than the SMH. */
    public boolean isSimPresent() {
        String app = VsServerProperty_t.MANAGEMENT_APPLICATION.getValue();
        return app != null && !app.equalsIgnoreCase("Cleansweep");
    }

    /** True when the browser is Internet Explorer. */
    public boolean isBrowserMSIE() {
        Context l = live();
        if (l != this) {
            return l.isBrowserMSIE();
        }
        String ua = request == null ? null : request.getHeader("User-Agent");
        return ua != null && (ua.contains("MSIE") || ua.contains("Trident/"));
    }

    /** Asks for an HTTP redirect to url (an absolute path or URL) instead of rendering the page. */
    public void redirect(String url) {
        Context l = live();
        if (l != this) {
            l.redirect(url);
            return;
        }
        redirectUrl = url;
    }

    /** The redirect asked for in this request, or null. */
    public String getRedirect() {
        Context l = live();
        if (l != this) {
            return l.getRedirect();
        }
        return redirectUrl;
    }

    // ---------------------------------------------------------------- page support

    /** Compound notifier whose script runs when the page has loaded. */
    public CompoundNotifier getPageLoadNotifier() {
        Context l = live();
        if (l != this) {
            return l.getPageLoadNotifier();
        }
        if (pageLoadNotifier == null) {
            pageLoadNotifier = new CompoundNotifier();
        }
        return pageLoadNotifier;
    }

    /** Records a gadget built for this request so it can be found by name (called by Gadget). */
    void registerGadget(Gadget gadget) {
        gadgets.put(gadget.getName(), gadget);
    }

    /** The gadget of this request with that name (the last one built), or null. */
    public Object findGadget(String name) {
        return gadgets.get(name);
    }

    /** Sets the help bundle name of the page. */
    public void setHelpBundle(String bundleName) {
        helpBundle = bundleName;
    }

    /** Sets the help application id. */
    public void setHelpApplicationID(String id) {
        helpApplicationID = id;
    }

    /** The help application id, or null. */
    public String getHelpApplicationID() {
        return helpApplicationID;
    }

    /** Sets the help topic id. */
    public void setHelpTopicID(String topicId) {
        helpTopicID = topicId;
    }

    // ---------------------------------------------------------------- selections

    /** Adds an advisory (implicit) selection for this request. */
    public void addImplicitSelection(SelectedObject selection) {
        Context l = live();
        if (l != this) {
            l.addImplicitSelection(selection);
            return;
        }
        if (!implicitSelections.contains(selection)) {
            implicitSelections.add(selection);
        }
    }

    /**
     * The implicit selections of this request, or, while none has been added yet (an action runs
     * before the page is built), those of the page this controller built last.
     */
    public Collection<SelectedObject> getKnownImplicitSelections() {
        Collection<SelectedObject> current = getImplicitSelections();
        if (!current.isEmpty()) {
            return current;
        }
        return Collections.unmodifiableList(store.lastImplicitSelections);
    }

    /** The implicit selections added during this request. */
    public Collection<SelectedObject> getImplicitSelections() {
        Context l = live();
        if (l != this) {
            return l.getImplicitSelections();
        }
        return Collections.unmodifiableList(implicitSelections);
    }

    // ---------------------------------------------------------------- actions

    /**
     * Registers an action with the controller's session state and returns its id; a request that
     * carries {@code glib_action=<id>} performs it. The same action object always gets the same id.
     */
    public String registerAction(Action action) {
        for (Map.Entry<String, Action> e : store.actions.entrySet()) {
            if (e.getValue() == action) {
                return e.getKey();
            }
        }
        String id = "a" + (++store.actionCounter);
        store.actions.put(id, action);
        return id;
    }

    /** The registered action with that id, or null. */
    public Action getAction(String id) {
        return id == null ? null : store.actions.get(id);
    }

    /** The Parameters of the action being performed (from the controller's getParameters). */
    public Parameters getActionParameters() {
        Context l = live();
        if (l != this) {
            return l.getActionParameters();
        }
        return actionParameters;
    }

    /** Sets the Parameters handed to the action being performed. */
    public void setActionParameters(Parameters parameters) {
        actionParameters = parameters;
    }
}
