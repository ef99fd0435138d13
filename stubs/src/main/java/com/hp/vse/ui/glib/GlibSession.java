// Stand-in for the missing framework class GlibSession: the UI framework's view of the HTTP session.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * The UI framework's view of one HTTP session: session attributes, the current explicit selection
 * and the call/return stack of page URLs.
 */
public class GlibSession {
    private static final String RETURN_STACK = GlibSession.class.getName() + ".returnStack";

    private final HttpSession httpSession;
    private final List<SelectedObject> selection = new ArrayList<SelectedObject>();

    /** Wraps an HTTP session. */
    public GlibSession(HttpSession httpSession) {
        this.httpSession = httpSession;
    }

    /** Session attribute, or null. */
    public Object getAttribute(String key) {
        return httpSession.getAttribute(key);
    }

    /** Sets a session attribute (null removes it). */
    public void setAttribute(String key, Object value) {
        httpSession.setAttribute(key, value);
    }

    /** The current explicit selection: a collection of {@link SelectedObject}. */
    public synchronized Collection getTypedSelection() {
        return new ArrayList<SelectedObject>(selection);
    }

    /** Replaces the current explicit selection. */
    public synchronized void setTypedSelection(Collection<?> objects) {
        selection.clear();
        if (objects != null) {
            for (Object o : objects) {
                if (o instanceof SelectedObject && !selection.contains(o)) {
                    selection.add((SelectedObject) o);
                }
            }
        }
    }

    /** The stack of page URLs that Call actions pushed and Return actions pop (top = first). */
    @SuppressWarnings("unchecked")
    public synchronized Deque<String> getReturnStack() {
        Deque<String> stack = (Deque<String>) httpSession.getAttribute(RETURN_STACK);
        if (stack == null) {
            stack = new LinkedList<String>();
            httpSession.setAttribute(RETURN_STACK, stack);
        }
        return stack;
    }
}
