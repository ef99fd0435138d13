package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.CallAction;
import com.hp.vse.ui.actions.LocalCallAction;
import com.hp.vse.ui.actionviews.ActionView;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.ui.PmanViewNode;

import java.util.ResourceBundle;

/**
 * This gadget displays a PMAN node's hostname, optionally as a link to the
 * PMAN using that hostname. It also displays information about
 * the NPAR if the PMAN is running in an NPAR.
 *
 */
public class PmanHostnameG extends StringG {

    private static final String BUNDLE =
        "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private ResourceBundle bundle;

    /**
     * Construct a PmanHostnameG.
     * @param context 
     * @param name 
     * @param pman The PmanViewNode whose information is to be displayed.
     * @param pmanLink If true, the PMAN's hostname is displayed as a link to
     * the PMAN's view.
     */
    public PmanHostnameG(Context context, String name, 
                         PmanViewNode pman, boolean pmanLink) {
        // Starts with empty text; the hostname, optional NPAR suffix and links are appended below
        // in display order.
        super(context, name, ""); // (will add our own contents below)
        bundle = context.getBundle(BUNDLE);
        
        // The container name is both the visible text and a query parameter in each link, and it
        // is concatenated into the URL unescaped.
        String hostname = pman.getContainer().getName();
        if (pmanLink) {
            //Link to this Pman
            
            LocalCallAction pmanAction = new LocalCallAction(
                 "/hpvm/view?vmhost=" + hostname + 
                 "&vmbpvtabs.sel=" + "vms_tab" + "&focus=");
            
            ActionView pmanActionView =
                new ActionView(hostname, "", pmanAction);
            
            LinkG pmanURL = new LinkG(context, "pman_link", pmanActionView);
            append(pmanURL);
        } else {
            //Just text
            append(hostname);
        }
        if (pman.isNpar()) {
            String containedIn = "VmHostInContainer.NPAR.label";
            String linkDesc = bundle.getString("NPAR.label");
            String linkTip = bundle.getString("ParmgrToolTip.label");
            
            append("\u00a0(" + bundle.getString(containedIn));
            
            String nparHref = "/parmgr/jsp/partition.jsp";
            // When the sim is present, the partition page is served under /vse instead of /parmgr.
            if (getContext().isSimPresent()) {
                nparHref = "/vse/jsp/partition.jsp";
            }
                
            CallAction action = new CallAction(nparHref);
                                               
            action.appendParameter("node", hostname);
            ActionView actionView = new ActionView(linkDesc, linkTip, action);
            // Deriving the link name from this gadget's name keeps it distinct when several
            // hostname gadgets share a page.
            LinkG link = new LinkG(getContext(), getName() + "_nparlink", 
                                        actionView);
            
            append(link);
            
            // Closes the parenthesis opened above; both are appended only in this branch.
            append(")");
        }
    }
}
