/*
 * Shows a VM's policy in a table cell, as plain text or as a link, and records the policy text as
 * the cell value. A null policy always shows the localized None string. When the context reports
 * SIM present and the pman's external manager system is local, the policy links through a
 * LocalCallAction to the VM's policy property page, or stays plain text if that page URL is null.
 * When SIM is present but the system is not local, the policy links to the external manager URL in
 * a new window. In all other cases the policy is plain text.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.LocalCallAction;
import com.hp.vse.ui.actionviews.ActionView;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmViewNode;

import java.util.ResourceBundle;

public class VmGwlmPolicyG extends StringG {
	
	private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    
	private ResourceBundle bundle;
	
	public VmGwlmPolicyG(Context aContext, String aGadgetStringG, VmViewNode aVm, PmanViewNode aPman) {
		// The gadget's own text is empty; what it shows comes from the child gadgets appended
		// below.
		super(aContext, aGadgetStringG, "");
	    
	    bundle = aContext.getBundle(BUNDLE);
	    
        StringG policyGadget = null;
        String policy = aVm.getgWLMPolicy();
        // Child gadget names are prefixed with the VM name, so each VM row gets distinct names.
        String gnameBase = aVm.getName();
        if (policy == null) {
        	policyGadget = new StringG(aContext, gnameBase + "policy", bundle.getString("None.str"));
        	append(policyGadget);
        	this.setCellValue(bundle.getString("None.str"));
        	
        } else if (aContext.isSimPresent()) {
        	if (PmanViewNode.isLocalSystem(aPman.getExternalManagerSystem())) {
        		String url = aVm.getgWLMPolicyPropertyPageURL();
        		if (url != null) {
		        	LocalCallAction action = new LocalCallAction(url);
					ActionView actionView = new ActionView(policy, bundle.getString("GwlmToolTip.str"),  action);
					LinkG gwlmURL = new LinkG(aContext, gnameBase + "gwlm_policy_link", actionView);
					append(gwlmURL);
        		} else {
    	        	policyGadget = new StringG(aContext, gnameBase + "policy", policy);
    	        	append(policyGadget);
        		}
        	} else {
		        String url = aPman.getExternalManagerURL();
	    	    LinkG gwlmURL = new LinkG(aContext, gnameBase + "gwlm_policy_link", url, policy); 
	    	    gwlmURL.setTarget("_blank");
		    	append(gwlmURL);
        	}
        	// The policy is known to be non-null here because the null case was handled first.
        	this.setCellValue(policy);

        } else {
        	policyGadget = new StringG(aContext, gnameBase+"policy", policy);
        	append(policyGadget);
        	this.setCellValue(policy);
        } 
	}
}
