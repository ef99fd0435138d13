// Stand-in for the missing framework class TabG: a set of tabs of which only the selected pane is built.
package com.hp.vse.ui.glib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tabs rendered as links; clicking one sets the hidden form field {@code <name>.sel} to the tab id and submits
 * the page form (a GET with {@code <name>.sel=<id>} or the generic {@code tabs.sel=<id>} selects it too). The
 * selected tab is the state {@code <name>.sel}. At render time the {@link Populater} is called so it can set
 * the pane of the selected tab, and only that pane is rendered. The tab shown is remembered as the state
 * {@code <name>.shown}, which {@link #getSelectedTab(Context, String)} reports on the next request.
 */
public class TabG extends Gadget {
    /** Generic request parameter selecting a tab of whatever tab set the page shows. */
    public static final String GENERIC_PARAM = "tabs.sel";

    private static final class Tab {
        final String id;
        final String label;
        final String helpApplicationId;
        final String helpTopicId;

        Tab(String id, String label, String helpApplicationId, String helpTopicId) {
            this.id = id;
            this.label = label;
            this.helpApplicationId = helpApplicationId;
            this.helpTopicId = helpTopicId;
        }
    }

    private final List<Tab> tabs = new ArrayList<Tab>();
    private final Map<String, Gadget> panes = new HashMap<String, Gadget>();
    private Populater populater;

    /** An empty tab set. */
    public TabG(Context context, String name) {
        super(context, name);
    }

    /**
     * Adds a tab.
     *
     * @param id the tab id (value of {@code <name>.sel})
     * @param label the tab text
     * @param unused1 not used (always null in callers)
     * @param unused2 not used (always null in callers)
     * @param applicationId help application id applied while the tab is shown
     * @param helpTopicId help topic id applied while the tab is shown
     */
    public void addTab(String id, String label, String unused1, String unused2, String applicationId,
            String helpTopicId) {
        tabs.add(new Tab(id, label, applicationId, helpTopicId));
    }

    private Tab find(String id) {
        for (Tab t : tabs) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Id of the selected tab, or null when none was chosen yet. */
    public String getSelected() {
        Context ctx = getContext();
        String generic = ctx.getParameter(GENERIC_PARAM);
        if (generic != null && find(generic) != null && ctx.getParameter(getName() + ".sel") == null) {
            ctx.setProperty(getName() + ".sel", generic);
            return generic;
        }
        String sel = ctx.getProperty(getName() + ".sel");
        return sel == null || sel.length() == 0 ? null : sel;
    }

    /** Selects the tab id (stored in the state). */
    public void setSelected(String id) {
        getContext().setProperty(getName() + ".sel", id);
    }

    /** Sets the gadget shown for tab id. */
    public void setPane(String id, Gadget pane) {
        panes.put(id, pane);
    }

    /** Sets the populater called before rendering to build the selected pane. */
    public void setPopulater(Populater populater) {
        this.populater = populater;
    }

    /** Tab chosen by this request ({@code <tabsName>.sel} or {@code tabs.sel}), or null. */
    public static String getNewlySelectedTab(Context context, String tabsName) {
        String sel = context.getParameter(tabsName + ".sel");
        if (sel == null || sel.length() == 0) {
            sel = context.getParameter(GENERIC_PARAM);
        }
        return sel == null || sel.length() == 0 ? null : sel;
    }

    /** Tab shown before this request, or null. */
    public static String getSelectedTab(Context context, String tabsName) {
        return context.getProperty(tabsName + ".shown");
    }

    /** Calls the populater, then renders the tab links, the hidden selection field and the selected pane. */
    @Override
    public NodeList getNodeList(Document document) {
        if (populater != null) {
            populater.populate(this);
        }
        Context ctx = getContext();
        String selected = getSelected();
        if (selected == null && !tabs.isEmpty()) {
            selected = tabs.get(0).id;
        }
        Tab selTab = selected == null ? null : find(selected);
        if (selTab != null) {
            if (selTab.helpApplicationId != null) {
                ctx.setHelpApplicationID(selTab.helpApplicationId);
            }
            if (selTab.helpTopicId != null) {
                ctx.setHelpTopicID(selTab.helpTopicId);
            }
        }
        if (selected != null) {
            ctx.setProperty(getName() + ".shown", selected);
        }

        Element div = document.createElement("div");
        div.setAttribute("id", getName());
        div.setAttribute("class", "tabs");
        div.appendChild(WidgetDom.hidden(document, getName() + ".sel", selected == null ? "" : selected));
        Element ul = document.createElement("ul");
        ul.setAttribute("class", "tabList");
        String pageUrl = ctx.getPageUrl();
        for (Tab t : tabs) {
            Element li = document.createElement("li");
            li.setAttribute("id", getName() + "_" + t.id);
            li.setAttribute("class", t.id.equals(selected) ? "tab selected" : "tab");
            Element a = document.createElement("a");
            a.setAttribute("href", withParam(pageUrl, getName() + ".sel", t.id));
            a.setAttribute("onclick", "if(document.getElementById('mainForm')){setValue("
                + Javascript.quote(getName() + ".sel") + "," + Javascript.quote(t.id) + ");"
                + PageG.getFormSubmitCommand() + "return false;}return true;");
            WidgetDom.text(a, t.label);
            li.appendChild(a);
            ul.appendChild(li);
        }
        div.appendChild(ul);
        Element pane = document.createElement("div");
        pane.setAttribute("id", getName() + "_pane");
        pane.setAttribute("class", "tabPane");
        Gadget g = selected == null ? null : panes.get(selected);
        if (g != null) {
            WidgetDom.appendAll(pane, g.getNodeList(document));
        }
        div.appendChild(pane);
        return WidgetDom.single(document, div);
    }

    /** url with parameter name set to value (replacing an existing one). */
    private static String withParam(String url, String name, String value) {
        String base = url == null ? "" : url;
        String query = "";
        int q = base.indexOf('?');
        if (q >= 0) {
            query = base.substring(q + 1);
            base = base.substring(0, q);
        }
        StringBuilder b = new StringBuilder(base).append('?');
        String enc = SelectionCodec.urlEncode(name);
        for (String part : query.split("&")) {
            if (part.length() == 0 || part.startsWith(enc + "=") || part.startsWith(name + "=")
                    || part.startsWith(GENERIC_PARAM + "=") || part.startsWith("glib_action=")) {
                continue;
            }
            b.append(part).append('&');
        }
        return b.append(enc).append('=').append(SelectionCodec.urlEncode(value)).toString();
    }
}
