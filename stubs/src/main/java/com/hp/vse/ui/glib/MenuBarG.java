// Stand-in for the missing framework class MenuBarG: the menu bar of selection-dependent entries.
package com.hp.vse.ui.glib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.DoubleSelectionAction;
import com.hp.vse.ui.actions.SelectionAction;
import com.hp.vse.ui.actions.SelectionRules;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.notifiers.Notifier;

/**
 * A menu bar: one drop-down per menu, one entry per SelectionActionView. Choosing an entry performs
 * its action on the server for the current selection. An entry is disabled, with its disabled
 * reason as tooltip, while the selection does not fit its action; the page script re-checks this
 * against the client-side selection whenever a menu is opened.
 */
public class MenuBarG extends Gadget {

    private static final class Menu {
        private final String title;
        private final List<SelectionActionView> entries;

        private Menu(String title, List<SelectionActionView> entries) {
            this.title = title;
            this.entries = entries;
        }
    }

    /** Performs an entry's action if the selection fits, else reports the entry's disabled reason. */
    private static final class EntryAction extends Action {
        private final SelectionActionView view;

        private EntryAction(SelectionActionView view) {
            this.view = view;
        }

        @Override
        public void perform(Context context, GlibSession session) throws IOException {
            if (!view.isEnabledFor(session.getTypedSelection(), context.getKnownImplicitSelections())
                    || view.getAction() == null) {
                context.addError(view.getDisabledReason() != null ? view.getDisabledReason()
                        : context.getResource("SelectionDoesNotFit"));
                return;
            }
            view.getAction().perform(context, session);
        }
    }

    private final List<Menu> menus = new ArrayList<Menu>();

    /** Creates an empty menu bar. */
    public MenuBarG(Context context, String name) {
        super(context, name);
    }

    /** Adds a menu with the given title and entries. */
    public void addMenu(String title, List<SelectionActionView> entries) {
        menus.add(new Menu(title, new ArrayList<SelectionActionView>(entries)));
    }

    /** Renders a div of select elements. */
    @Override
    public NodeList getNodeList(Document document) {
        Context ctx = getContext();
        Collection<?> explicit = ctx.getSession() == null ? null : ctx.getSession().getTypedSelection();
        Collection<SelectedObject> implicit = ctx.getKnownImplicitSelections();
        String implicitText = SelectionCodec.encode(implicit);

        Element div = document.createElement("div");
        div.setAttribute("class", "menuBar");
        if (getName() != null) {
            div.setAttribute("id", getName());
        }
        int m = 0;
        for (Menu menu : menus) {
            Element select = document.createElement("select");
            select.setAttribute("id", getName() + "_menu" + m++);
            select.setAttribute("class", "menu");
            select.setAttribute("data-implicit-sel", implicitText);
            select.setAttribute("onfocus", "glibMenuRefresh(this);");
            select.setAttribute("onmousedown", "glibMenuRefresh(this);");
            select.setAttribute("onchange", "glibMenuPick(this);");
            Element head = document.createElement("option");
            head.setAttribute("value", "");
            head.setTextContent(menu.title);
            select.appendChild(head);
            for (SelectionActionView view : menu.entries) {
                select.appendChild(entry(document, ctx, view, explicit, implicit));
            }
            div.appendChild(select);
        }
        ctx.getPageLoadNotifier().addNotifier(new Notifier() {
            public String emit() {
                return "glibMenuRefreshAll();";
            }
        });
        GNodeList list = new GNodeList(document);
        list.add(div);
        return list;
    }

    private Element entry(Document document, Context ctx, SelectionActionView view,
            Collection<?> explicit, Collection<SelectedObject> implicit) {
        Element o = document.createElement("option");
        o.setAttribute("value", ctx.registerAction(new EntryAction(view)));
        o.setTextContent(view.getLabel());
        String desc = view.getDescription() == null ? "" : view.getDescription();
        String reason = view.getDisabledReason() == null ? "" : view.getDisabledReason();
        o.setAttribute("data-desc", desc);
        o.setAttribute("data-reason", reason);
        SelectionAction sa = view.getSelectionAction();
        if (sa != null) {
            o.setAttribute("data-types", join(sa.getSelectionTypes()));
            o.setAttribute("data-multi", sa.isMultipleSelection() ? "1" : "0");
            o.setAttribute("data-disp", sa.isDisparateSelection() ? "1" : "0");
            o.setAttribute("data-implicit", SelectionRules.acceptsImplicit(sa) ? "1" : "0");
            if (sa instanceof DoubleSelectionAction) {
                o.setAttribute("data-sec", join(((DoubleSelectionAction) sa).getSecondarySelectionTypes()));
            }
        }
        if (view.getCondition() != null) {
            o.setAttribute("data-cond", view.getCondition().emit());
        }
        boolean enabled = view.isEnabledFor(explicit, implicit);
        if (!enabled) {
            o.setAttribute("disabled", "disabled");
        }
        o.setAttribute("title", enabled ? desc : reason);
        return o;
    }

    private static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String v : values) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }
}
