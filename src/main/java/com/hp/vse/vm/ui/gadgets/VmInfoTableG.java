/*
 * Builds a three-row detail table summarising a VM host: the VM count, the started VMs, and the
 * external manager. Labels and values are kept in parallel arrays indexed by a running row
 * counter. Once all values are filled in, each label/value pair is added as a table row under a
 * localized caption.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.model.VsWorkload;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vcm.ui.actionviews.ViewSrdMemberActionView;
import com.hp.vse.vm.ui.PmanViewNode;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/*
 * This class represents the info table that displays information about a PMAN
 * view node (VM host)
 */
public class VmInfoTableG extends DetailTableG {

	private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";
	
    /**
     * This must equal the number of labels. The values array is sized from it, while the final
     * loop runs over labels.length, so a mismatch leaves null rows or overruns the array.
     */
    private static final int NUM_ROWS = 3;
    private ResourceBundle bundle;

	public VmInfoTableG(Context aContext,PmanViewNode pmanViewNode) {
		
		super(aContext,"vm_info_table");
	   	bundle = aContext.getBundle(BUNDLE);
	    
        String labels[];
        Object values[];
        labels = new String[] {
            
            bundle.getString("NumberOfVMs.label"),
            bundle.getString("NumberOfVMsStarted.label"),
            bundle.getString("ExternalManager.label")
           
        };
        values = new Object[NUM_ROWS];
        
        int row = 0;
        values[row++] = Integer.toString(pmanViewNode.getVMCount());
        int localStartedVMs = pmanViewNode.getLocalStartedVMCount();
        int remoteStartedVMs = pmanViewNode.getRemoteStartedVMCount();
        String fmt = bundle.getString("NumberOfVMsStarted.fmt");
        // The counts are turned into strings first, so MessageFormat inserts them verbatim without
        // locale number grouping. For example, 3 local and 2 remote give the arguments "5", "3"
        // and "2".
        Object[] startedArgs = new Object[] {
            Integer.toString(localStartedVMs + remoteStartedVMs),
            Integer.toString(localStartedVMs),
            Integer.toString(remoteStartedVMs)
        };
        String bootedVMs = MessageFormat.format(fmt, startedArgs);
        values[row++] = bootedVMs;

        if (pmanViewNode.hasExternalManager()) {
	        String mgrName = pmanViewNode.getExternalManagerName();
	        // A manager without a name is shown as the localized None string.
	        if (mgrName == null) mgrName = bundle.getString("None.str");
	        String extMgrSystem=pmanViewNode.getExternalManagerSystem();
	        String extMgrURL = pmanViewNode.getExternalManagerURL();
	    	// Container with empty text. The link, name and system text are appended to it as
	    	// children.
	    	StringG mgrGadget = new StringG(aContext, "ext_mgr", "");
            // The internal SRD link is used only when SIM is present and the manager system is
            // local. Every other case falls through to the external URL branch.
            if (aContext.isSimPresent()&&PmanViewNode.isLocalSystem(extMgrSystem)){
            	//A workload with an SRD page URL is treated as a VSE srd and
            	//linked to the ViewSrdMember page
	            VsWorkload aWorkload=pmanViewNode.getAWorkload(); 
	       	    if (aWorkload!=null&&aWorkload.getSRDPageURL()!=null){
	       	    	//It's an SRD
	       		  	ViewSrdMemberActionView action=new ViewSrdMemberActionView(aContext,aWorkload);
				    StringG s = new StringG(aContext, "mgr_text", mgrName);
	        	    LinkG system = new LinkG(aContext, "mgr_link", action,s);
	        	    mgrGadget.append(system);
	       	    }
	       	    else{
	       	    	//no SRD page, show the plain manager name
	        	    StringG s = new StringG(aContext, "mgr_text",  mgrName);
	        	    mgrGadget.append(s);
	       	    }
            }
            else
            {
	        	if (extMgrURL != null) {
		    	    LinkG system = new LinkG(aContext, "mgr_link", extMgrURL, mgrName);
		    	    system.setTarget("_blank");
		    	    mgrGadget.append(system);
	        	}
	        	else {
	    	    	// Without a URL, the manager name is appended as plain text instead of a link.
	    	    	mgrGadget.append(mgrName);
	        	}
	        	if (extMgrSystem != null) {
	        		Object[] args={extMgrSystem};
	        		String format = bundle.getString("ExternalManagerSystem.format");
	        		String mgrSystemStr=  MessageFormat.format(format, args);
	        		// A non-breaking space keeps the name and the formatted system text on one
	        		// line.
	        		mgrGadget.append("\u00a0"+mgrSystemStr);
	        	}
            }
        	values[row++] = mgrGadget;
		}
        else {
        	// With no external manager, this row holds a plain string rather than a gadget.
        	values[row++] = bundle.getString("None.str");
        }


        String caption = bundle.getString("VmInfoTable.label");
        setCaption(caption);
        
        for (row = 0; row < labels.length; row++) {
            addRow(labels[row], values[row]);
        }
	}
	
}
