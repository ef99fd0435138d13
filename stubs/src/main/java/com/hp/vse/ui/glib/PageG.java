// Stand-in for the missing framework class PageG: a whole HTML page (head, banner, errors, form, contents, script).
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.notifiers.Notifier;

/**
 * A whole HTML page: html/head (title, style sheets, the page script)/body (banner, error list
 * {@code ul#pageErrorList}, the form {@code mainForm} with the contents and the hidden fields
 * {@code glib_action} and {@code glib_selection}). Body onload runs the context's page-load
 * notifier, then the script given to {@link #setOnLoadEvent(String)}.
 */
public class PageG extends Gadget {

    /** Name and id of the page form. */
    public static final String FORM_NAME = "mainForm";

    private String title;
    private String banner1;
    private String banner2;
    private boolean form;
    private Gadget contents;
    private final List<String> styleSheets = new ArrayList<String>();
    private final List<Notifier> resizeNotifiers = new ArrayList<Notifier>();
    private boolean pageRefresh;
    private boolean goBackLink;
    private String onLoadEvent;

    /** Creates a page; title (the window title) may be null. */
    public PageG(Context context, String name, String title) {
        super(context, name);
        this.title = title;
    }

    /** Sets the window title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets banner line 1 (the page heading). */
    public void setBanner1(String text) {
        banner1 = text;
    }

    /** Sets banner line 2 (the sub-heading). */
    public void setBanner2(String text) {
        banner2 = text;
    }

    /** Puts the contents inside the posting form {@code mainForm} (action = the script name). */
    public void makeForm() {
        form = true;
    }

    /** Sets the body gadget. */
    public void setContents(Gadget contents) {
        this.contents = contents;
    }

    /** The body gadget, or null. */
    protected Gadget getContents() {
        return contents;
    }

    /** Adds a style sheet link. */
    public void addStyleSheet(String url) {
        styleSheets.add(url);
    }

    /** Adds a notifier whose script runs when the window is resized. */
    public void addOnResizeNotifier(Notifier notifier) {
        resizeNotifiers.add(notifier);
    }

    /** When true the page is marked as not cacheable, so every visit or reload fetches it fresh. */
    public void setPageRefresh(boolean on) {
        pageRefresh = on;
    }

    /** Shows a "go back" link (browser history back) in the banner. */
    public void setGoBackLinkEnabled(boolean on) {
        goBackLink = on;
    }

    /** Raw script run on body load, after the page-load notifier. */
    public void setOnLoadEvent(String js) {
        onLoadEvent = js;
    }

    /** Script statement that submits the page form. */
    public static String getFormSubmitCommand() {
        return "glibSubmit();";
    }

    /** Builds the whole html document. */
    @Override
    public NodeList getNodeList(Document document) {
        Context ctx = getContext();
        // The contents are rendered first: lazy gadgets add page-load notifiers while rendering.
        Gadget body = getContents();
        NodeList contentNodes = body == null ? null : body.getNodeList(document);

        Element html = document.createElement("html");
        Element head = document.createElement("head");
        html.appendChild(head);
        Element meta = document.createElement("meta");
        meta.setAttribute("http-equiv", "Content-Type");
        meta.setAttribute("content", "text/html; charset=" + ctx.getCharset());
        head.appendChild(meta);
        if (pageRefresh) {
            head.appendChild(httpEquiv(document, "Cache-Control", "no-cache, no-store"));
            head.appendChild(httpEquiv(document, "Pragma", "no-cache"));
            head.appendChild(httpEquiv(document, "Expires", "0"));
        }
        Element titleEl = document.createElement("title");
        titleEl.setTextContent(title != null ? title : banner1 != null ? banner1 : "");
        head.appendChild(titleEl);
        for (String css : styleSheets) {
            Element link = document.createElement("link");
            link.setAttribute("rel", "stylesheet");
            link.setAttribute("type", "text/css");
            link.setAttribute("href", css);
            head.appendChild(link);
        }
        Element script = document.createElement("script");
        script.setAttribute("type", "text/javascript");
        script.setTextContent(PageScript.TEXT);
        head.appendChild(script);

        Element bodyEl = document.createElement("body");
        html.appendChild(bodyEl);
        StringBuilder onload = new StringBuilder();
        String pl = ctx.getPageLoadNotifier().emit();
        if (pl != null) {
            onload.append(pl);
        }
        if (onLoadEvent != null && onLoadEvent.length() > 0) {
            // Run in the global scope, so functions the script declares stay callable from the
            // page's other handlers.
            onload.append("(0,eval)(").append(Javascript.quote(onLoadEvent)).append(");");
        }
        bodyEl.setAttribute("onload", onload.toString());
        if (!resizeNotifiers.isEmpty()) {
            StringBuilder rs = new StringBuilder();
            for (Notifier n : resizeNotifiers) {
                rs.append(n.emit());
            }
            bodyEl.setAttribute("onresize", rs.toString());
        }

        if (banner1 != null || banner2 != null || goBackLink) {
            Element banner = document.createElement("div");
            banner.setAttribute("id", "pageBanner");
            banner.setAttribute("class", "pageBanner");
            if (banner1 != null) {
                Element h1 = document.createElement("h1");
                h1.setTextContent(banner1);
                banner.appendChild(h1);
            }
            if (banner2 != null) {
                Element h2 = document.createElement("h2");
                h2.setTextContent(banner2);
                banner.appendChild(h2);
            }
            if (goBackLink) {
                Element a = document.createElement("a");
                a.setAttribute("href", "javascript:history.back()");
                a.setAttribute("class", "goBackLink");
                a.setTextContent(ctx.getResource("GoBackLabel"));
                banner.appendChild(a);
            }
            bodyEl.appendChild(banner);
        }

        Collection<String> errors = ctx.getErrors();
        if (!errors.isEmpty()) {
            Element ul = document.createElement("ul");
            ul.setAttribute("id", "pageErrorList");
            ul.setAttribute("class", "pageErrorList");
            for (String e : errors) {
                Element li = document.createElement("li");
                li.setTextContent(e);
                ul.appendChild(li);
            }
            bodyEl.appendChild(ul);
        }

        Element parent = bodyEl;
        if (form) {
            Element f = document.createElement("form");
            f.setAttribute("id", FORM_NAME);
            f.setAttribute("name", FORM_NAME);
            f.setAttribute("method", "post");
            f.setAttribute("action", ctx.getScriptName());
            f.appendChild(hidden(document, Context.ACTION_PARAM, ""));
            f.appendChild(hidden(document, Context.SELECTION_PARAM,
                    SelectionCodec.encode(ctx.getSession() == null ? null
                            : ctx.getSession().getTypedSelection())));
            bodyEl.appendChild(f);
            parent = f;
        }
        if (contentNodes != null) {
            appendChildren(parent, contentNodes);
        }
        GNodeList list = new GNodeList(document);
        list.add(html);
        return list;
    }

    private static Element httpEquiv(Document d, String name, String content) {
        Element m = d.createElement("meta");
        m.setAttribute("http-equiv", name);
        m.setAttribute("content", content);
        return m;
    }

    private static Element hidden(Document d, String name, String value) {
        Element in = d.createElement("input");
        in.setAttribute("type", "hidden");
        in.setAttribute("name", name);
        in.setAttribute("id", name);
        in.setAttribute("value", value);
        return in;
    }
}
