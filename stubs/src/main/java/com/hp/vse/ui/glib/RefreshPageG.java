// Stand-in for the missing framework class RefreshPageG: the page's refresh control.
package com.hp.vse.ui.glib;

import java.text.DateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.notifiers.Notifier;

/**
 * A refresh link (in a span, id = name) showing the time of the last data update; clicking it runs the
 * notifier (e.g. set a refresh flag and submit, or perform an action), or reloads the page when none is set.
 */
public class RefreshPageG extends Gadget {
    private Date lastRefresh;
    private Notifier notifier;

    /** A refresh control. */
    public RefreshPageG(Context context, String name) {
        super(context, name);
    }

    /** Time of the last update of the data shown. */
    public void setLastRefresh(Date lastUpdate) {
        this.lastRefresh = lastUpdate;
    }

    /** The notifier run when the link is used. */
    public void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    /** Renders the last-update time and the link. */
    @Override
    public NodeList getNodeList(Document document) {
        Context ctx = getContext();
        Element span = document.createElement("span");
        if (getName() != null) {
            span.setAttribute("id", getName());
        }
        span.setAttribute("class", "refreshControl");
        if (lastRefresh != null) {
            Element time = document.createElement("span");
            time.setAttribute("class", "lastRefresh");
            DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, ctx.getLocale());
            WidgetDom.text(time, WidgetDom.res(ctx, "LastRefreshLabel", "Last refresh:") + " "
                + f.format(lastRefresh) + " ");
            span.appendChild(time);
        }
        Element a = document.createElement("a");
        a.setAttribute("href", "#");
        String js = notifier == null ? "window.location.reload();" : notifier.emit();
        a.setAttribute("onclick", Javascript.statement(js) + "return false;");
        WidgetDom.text(a, WidgetDom.res(ctx, "RefreshLabel", "Refresh"));
        span.appendChild(a);
        return WidgetDom.single(document, span);
    }
}
