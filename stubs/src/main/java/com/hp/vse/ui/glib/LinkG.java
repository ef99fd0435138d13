// Stand-in for the missing framework class LinkG: a hyperlink to a URL or to an action view.
package com.hp.vse.ui.glib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.actionviews.ActionView;

/**
 * {@code <a>} (id = name). A plain link goes to its URL; a link for an {@link ActionView} shows the view's
 * label (or the given contents) with its description as tooltip and runs the view's click script (its
 * notifier, or the form submit performing its action).
 */
public class LinkG extends Gadget {
    private final ActionView view;
    private final Gadget contents;
    private final String url;
    private final String text;
    private String target;

    /** A link showing the view's label. */
    public LinkG(Context context, String name, ActionView view) {
        this(context, name, view, null);
    }

    /** A link whose visible contents are a gadget. */
    public LinkG(Context context, String name, ActionView view, Gadget contents) {
        super(context, name);
        this.view = view;
        this.contents = contents;
        this.url = null;
        this.text = null;
    }

    /** A plain link to url showing text. */
    public LinkG(Context context, String name, String url, String text) {
        super(context, name);
        this.view = null;
        this.contents = null;
        this.url = url;
        this.text = text;
    }

    /** Sets the target window (e.g. "_blank"). */
    public void setTarget(String target) {
        this.target = target;
    }

    /** Renders the anchor. */
    @Override
    public NodeList getNodeList(Document document) {
        Element a = document.createElement("a");
        if (getName() != null) {
            a.setAttribute("id", getName());
        }
        if (target != null) {
            a.setAttribute("target", target);
        }
        if (view == null) {
            a.setAttribute("href", url == null ? "#" : url);
            WidgetDom.text(a, text);
        } else {
            a.setAttribute("href", "#");
            String js = view.getClickScript(getContext());
            a.setAttribute("onclick", Javascript.statement(js) + "return false;");
            if (view.getDescription() != null) {
                a.setAttribute("title", view.getDescription());
            }
            if (contents != null) {
                WidgetDom.appendAll(a, contents.getNodeList(document));
            } else {
                WidgetDom.text(a, view.getLabel());
            }
        }
        return WidgetDom.single(document, a);
    }
}
