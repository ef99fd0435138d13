/*
 * Serves a page that reports guest OS status in small batches. The first request, marked
 * init=true, gathers every started guest that has a non-empty admin address. Later requests take
 * guest names from the comma-separated remaining parameter. Either way, at most MAX_PING_NODES
 * names have their OS state queried and added to the page with an icon and a text. The rest go to
 * the page through addRemaining.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.session.ControllerBase;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.gadgets.OsStatusUpdatePageG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * OsStatusUpdateController reports the OS status of a limited number of
 * started guests per request and passes the rest on as remaining.
 *
 */
public class OsStatusUpdateController extends ControllerBase {
    private static final String INIT = "init";
    private static final String REMAINING = "remaining";
    /**
     * Caps how many guests are queried per request. For example, with 12 eligible guests, 5 are
     * queried and 7 are passed to addRemaining.
     */
    private static final int MAX_PING_NODES = 5;

    /**
     * Gets the initial URL for page.
     * @param context
     * @return
     */
    public static String getInitialURL(Context context) {
        // For a context path of /vse, this yields /vse/hpvm/osstatusupdate?init=true, which
        // selects the discovery branch of createPage.
        StringBuilder sb = new StringBuilder(
            context.getContextPath() + "/hpvm/osstatusupdate");
        sb.append("?").append(INIT).append("=true");
        return sb.toString();
    }

    /**
     * Page decider.
     */
    public PageG createPage(Context context, VsSession session) {
        VmDiscovery discovery = VmDiscovery.getInstance(session);
        OsStatusUpdatePageG page = new OsStatusUpdatePageG(context);
        List<String> pingList = new ArrayList<String>(MAX_PING_NODES);
        String initParam = context.getParameter(INIT);
        // Boolean.valueOf matches "true" in any letter case. Any other value, or a missing init
        // parameter, takes the remaining-list branch instead.
        if (initParam != null && Boolean.valueOf(initParam)) {
            Collection<VmViewNode> nodes = discovery.getVmViewNodes();
            Iterator<VmViewNode> iter = nodes.iterator();
            while (iter.hasNext()) {
                VmViewNode vmNode = iter.next();
                // Guests that are not started, or that have no admin address, are dropped before
                // the cap is checked, so they never use up one of the slots.
                if (vmNode.isStarted(false)) {
                    String addr = vmNode.getAdminAddress();
                    if (addr != null && addr.length() > 0) {
                        if (pingList.size() < MAX_PING_NODES) {
                            pingList.add(vmNode.getGuestName());
                        } else {
                            page.addRemaining(vmNode.getGuestName());
                        }
                    }
                }
            }
        } else {
            String remParam = context.getParameter(REMAINING);
            if (remParam != null) {
                // The entries are used as given, without trimming. An empty entry between two
                // commas still takes a slot.
                String[] remValues = remParam.split(",");
                for (int i = 0; i < remValues.length; i++) {
                    if (pingList.size() < MAX_PING_NODES) {
                        pingList.add(remValues[i]);
                    } else {
                        page.addRemaining(remValues[i]);
                    }
                }
            }
        }

        Iterator<String> iter = pingList.iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            VmViewNode vmNode = discovery.getVmViewNodeByName(name);
            // Names that discovery no longer knows are skipped without a status. One
            // getOSState(true) result feeds both the icon and the text, so the two always agree.
            if (vmNode != null) {
                int status = vmNode.getOSState(true);
                page.addStatus(name,
                    vmNode.convertOSStatusToIcon(status),
                    vmNode.convertOSStatusToString(status));
            }
        }

        return page;
    }
}
