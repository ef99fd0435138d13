// Stand-in for the framework's keep-alive page: what the hidden frame of VmKeepAliveG loads and reloads.
package com.hp.vse.session;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the hidden keep-alive frame: touches the session and asks, uncached, to be loaded again
 * at half the session's timeout, so a page left open keeps its session.
 */
public class KeepAliveServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        int timeout = req.getSession().getMaxInactiveInterval();
        resp.setContentType("text/html; charset=UTF-8");
        resp.setHeader("Cache-Control", "no-cache, no-store");
        resp.getWriter().write("<html><head>" + (timeout > 0 ? "<meta http-equiv=\"refresh\" content=\""
                + Math.max(1, timeout / 2) + "\">" : "") + "</head><body></body></html>");
    }
}
