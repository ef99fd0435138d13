package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmBPViewController;
import com.hp.vse.vm.ui.VmViewController;

import java.util.Collection;

/**
 * A gadget representing the VM Host General View.
 * 
 * 
 */
public class GeneralViewG extends BPViewBaseG {
	/**
	 * Creates a gadget a PMAN Node in the VM Host General View.
	 * 
	 * @param controller
	 *            the controller associated with this view.
	 * @param firstTime
	 *            passed on to the base view
	 */
	public GeneralViewG(VmBPViewController controller, boolean firstTime) {
		super("vm_general_view", controller, firstTime); //$NON-NLS-1$
	}

	/**
	 * Creates a Gadget which displays Pman Container,Vm Container and its
	 * recommended utilization
	 */
	@Override
	protected Gadget createContents() {
		Context context = getContext();
		VmViewController controller = getController();

		PmanViewNode pmanViewNode = controller.getPmanContainerViewNode();
		// Without a VM Host node, a message is shown instead of the table.
		if (pmanViewNode == null) {
			return new StringG(context, getName() + "_nopman", //$NON-NLS-1$				
					getResourceString("NoData.message")); //$NON-NLS-1$
		}

		DetailTableG generalTable = new DetailTableG(context, getName() + "_infotable", 2); //$NON-NLS-1$

		// Add information and recommendations
		Collection vmNodes = controller.getVmContainerViewNodes();
		// Both updates run on pmanViewNode before the three tables are built from it.
		pmanViewNode.updateAllocations(vmNodes);
		pmanViewNode.findAWorkload(vmNodes);
		generalTable.add(new PmanInfoTableG(context, pmanViewNode));
		generalTable.add(new VmInfoTableG(context, pmanViewNode));
		generalTable.add(new PmanUtilTableG(context, pmanViewNode));

		return generalTable;
	}
}
