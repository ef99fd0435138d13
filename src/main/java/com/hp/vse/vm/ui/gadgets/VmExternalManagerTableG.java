/*
 * Builds a two-row detail table about external managers for the VM selected in the controller. One
 * row holds a policy gadget and the other holds a cluster package name, with all captions read
 * from the VmBPVResources bundle. node, pman and bundle are assigned first because the row gadgets
 * and getSGPackage read them.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmPropertyViewController;
import com.hp.vse.vm.ui.VmViewNode;

import java.util.ResourceBundle;

public class VmExternalManagerTableG extends DetailTableG {
	
	private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private VmViewNode node;
    private final PmanViewNode pman;
    private ResourceBundle bundle;
    
	public VmExternalManagerTableG(Context context, 
			VmPropertyViewController controller) {
		super(context, "vm_extmgr_table");
		
		node = controller.getSelectedVmContainerViewNode();
		pman = controller.getPmanContainerViewNode();
		bundle = context.getBundle(BUNDLE);
	    
	    String[] row_captions = new String[] {
	    		bundle.getString("VmgWLMPolicy.label"),
	    		bundle.getString("VmSGPackage.label")
	    };
	    
	    // Order must match row_captions, since the loop pairs entries by index.
	    final Object[] row_datas = new Object[] {
	            new VmGwlmPolicyG(context, "gWLMPolicy", node, pman),
	            getSGPackage(),
	        };
	    
	    String tableCaption = bundle.getString("VmExternalManagerTable.label");
	    setCaption(tableCaption);
       
	    for (int r = 0; r < row_captions.length; r++) {
            addRow(row_captions[r], row_datas[r]);
        }
	}
	
    private String getSGPackage(){
    	VmViewNode vm = node;
    	// Only status 1 reads the package name, and an empty name shows "Unknown.value"; any other
    	// status shows "None.str".
    	int sgStatus = vm.isServiceGuarded();
    	String sgPackage;
    	if (sgStatus == 1) {
    		sgPackage = vm.getServiceGuardPackage();
    		if (sgPackage.length() == 0)
    			sgPackage = bundle.getString("Unknown.value");
    	}
    	else
    		sgPackage = bundle.getString("None.str");
    	return sgPackage;
    }

}
