// Stand-in for the missing framework class ServletBase: the servlet that runs a page controller per session.
package com.hp.vse.session;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.PersistentSelection;
import com.hp.vse.ui.glib.SelectionCodec;
import com.hp.vse.util.log.VsLog;

/**
 * Base of the application's servlets. Each servlet pairs one path with one controller class; one
 * controller (and its gadget state) is kept per HTTP session and servlet. Per request: build the
 * Context, copy the request parameters into the state, take the posted selection, call update,
 * perform the action named by {@code glib_action} (after getParameters) with that selection, let a
 * PersistentSelection controller validate the selection, then build the page and render it as HTML, unless
 * something asked for a redirect, which is answered with a 302.
 */
public abstract class ServletBase extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final VsLog LOG = VsLog.getInstance(ServletBase.class);

    /** What the session keeps for this servlet: its controller and the controller's state. */
    private static final class Holder {
        private ControllerBase controller;
        private final Context.Store store = new Context.Store();
    }

    /** The controller class of this servlet (instantiated with its no-arg constructor). */
    protected abstract Class getControllerClass();

    /** The servlet path, e.g. "/hpvm/view". */
    protected abstract String getServletPath();

    /** Handles GET. */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        handle(req, resp);
    }

    /** Handles POST. */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        handle(req, resp);
    }

    private Holder holder(HttpSession httpSession) throws ServletException {
        String key = ServletBase.class.getName() + ":" + getServletPath();
        synchronized (httpSession) {
            Holder h = (Holder) httpSession.getAttribute(key);
            if (h == null) {
                h = new Holder();
                h.controller = newController();
                httpSession.setAttribute(key, h);
            }
            return h;
        }
    }

    private ControllerBase newController() throws ServletException {
        try {
            Constructor<?> c = getControllerClass().getDeclaredConstructor();
            c.setAccessible(true);
            return (ControllerBase) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ServletException("Cannot create controller " + getControllerClass(), e);
        }
    }

    private void handle(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        if (req.getCharacterEncoding() == null) {
            req.setCharacterEncoding("UTF-8");
        }
        resp.setCharacterEncoding("UTF-8");
        HttpSession httpSession = req.getSession(true);
        VsSession session = VsSession.forHttpSession(httpSession);
        Holder h = holder(httpSession);
        // One request at a time per controller: controllers keep per-request fields.
        synchronized (h) {
            Context ctx = new Context(req, resp, session, h.store, req.getContextPath() + getServletPath());
            Context.setCurrent(ctx);
            try {
                process(ctx, session, h, req, resp);
            } finally {
                ctx.finish();
                Context.setCurrent(null);
            }
        }
    }

    private void process(Context ctx, VsSession session, Holder h, HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        copyParametersToState(ctx, req);
        String posted = req.getParameter(Context.SELECTION_PARAM);
        if (posted != null) {
            session.setTypedSelection(SelectionCodec.decode(posted));
        }
        ControllerBase controller = h.controller;
        controller.update(ctx, session);
        if (redirected(ctx, resp)) {
            return;
        }
        String actionId = req.getParameter(Context.ACTION_PARAM);
        if (actionId != null && actionId.length() > 0) {
            Action action = ctx.getAction(actionId);
            if (action == null) {
                LOG.log("Unknown or expired action id " + actionId + " for " + getServletPath());
                ctx.addError(ctx.getResource("ActionExpired"));
            } else {
                ctx.setActionParameters(controller.getParameters(ctx));
                action.perform(ctx, session);
            }
        }
        if (redirected(ctx, resp)) {
            return;
        }
        // The action ran with the posted selection; the page shows the selection the controller keeps.
        if (controller instanceof PersistentSelection) {
            Collection<?> kept = ((PersistentSelection) controller).validateSelection(ctx, session);
            session.setTypedSelection(kept);
        }
        PageG page = controller.createPage(ctx, session);
        if (redirected(ctx, resp)) {
            return;
        }
        if (page == null) {
            resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
            return;
        }
        String html = render(page);
        // Lazily built gadgets may still ask for a redirect while rendering.
        if (redirected(ctx, resp)) {
            return;
        }
        h.store.setLastImplicitSelections(ctx.getImplicitSelections());
        if ("GET".equalsIgnoreCase(req.getMethod()) && actionId == null) {
            h.store.setPageUrl(ctx.getPageUrl());
        }
        resp.setContentType("text/html; charset=UTF-8");
        resp.setHeader("Cache-Control", "no-cache");
        resp.getWriter().write(html);
    }

    /** Copies the request parameters into the state: one value as String, several as String[]. */
    private static void copyParametersToState(Context ctx, HttpServletRequest req) {
        for (Enumeration<String> names = req.getParameterNames(); names.hasMoreElements();) {
            String name = names.nextElement();
            if (name.equals(Context.ACTION_PARAM) || name.equals(Context.SELECTION_PARAM)) {
                continue;
            }
            String[] values = req.getParameterValues(name);
            if (values == null) {
                continue;
            }
            ctx.setState(name, values.length == 1 ? (Object) values[0] : (Object) values.clone());
        }
    }

    private static boolean redirected(Context ctx, HttpServletResponse resp) throws IOException {
        String url = ctx.getRedirect();
        if (url == null) {
            return false;
        }
        resp.sendRedirect(resp.encodeRedirectURL(url));
        return true;
    }

    /** Renders the page's nodes as an HTML document. */
    static String render(PageG page) throws ServletException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document doc = f.newDocumentBuilder().newDocument();
            NodeList nodes = page.getNodeList(doc);
            Node[] copy = new Node[nodes.getLength()];
            for (int i = 0; i < copy.length; i++) {
                copy[i] = nodes.item(i);
            }
            for (Node n : copy) {
                doc.appendChild(n);
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.METHOD, "html");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "no");
            t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//W3C//DTD HTML 4.01 Transitional//EN");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (ParserConfigurationException e) {
            throw new ServletException(e);
        } catch (TransformerException e) {
            throw new ServletException(e);
        }
    }
}
