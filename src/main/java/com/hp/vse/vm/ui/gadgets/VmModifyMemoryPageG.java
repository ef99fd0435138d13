/*
 * Builds the modify-memory form page for the selected VM. The constructor sets help settings and a
 * stylesheet on the controller's context and writes a title plus a subtitle naming the VM and its
 * pman. It then places a VmModifyMemoryLayoutG above a button row in a one-column layout and uses
 * that layout's onload script as the page's onload event. getButtonsLayout decides whether to show
 * OK from the controller's pman node, and always adds Cancel.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.CancelButtonG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.OKButtonG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmModifyMemoryController;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class VmModifyMemoryPageG extends PageG {
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;
    private static final String SMH_HELP_BUNDLE = "com.hp.vse.vm.ui.gadgets.sys-map";
    private static final String APPLICATION_ID = "vmmgr";
    private static final String TOPIC_ID = "modifyVMmemory";

    private VmModifyMemoryController controller;
    private Action action;

    /**
     * Constructor for VmModifyMemoryPageG.
     */
    public VmModifyMemoryPageG(VmModifyMemoryController controller, Action action) {
	// The super call has to run first, which is why the context is fetched from the controller
	// again afterwards.
	super(controller.getContext(), "mod_memory", null);

        // Get the context.
        Context context = controller.getContext();

        this.controller = controller;
        this.action = action;

        this.bundle = context.getBundle(BUNDLE);

	// The help bundle is set only when isSimPresent is false; the application and topic IDs are
	// set either way.
	if (!context.isSimPresent())
            context.setHelpBundle(SMH_HELP_BUNDLE);

        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(TOPIC_ID);

        addStyleSheet(context.getContextPath()+"/css/vm.css");

        // Get the title bar info
	String bannerString = this.bundle.getString("ModMemory.title.str");
	// The subtitle remains empty when the controller returns no selected VM name.
	String subtitle = "";

	String selectedVmGuestName = controller.getSelectedVmName();
        if (selectedVmGuestName != null) {
            String shortVmName = Gadget.getTruncatedString(selectedVmGuestName, 70);
	    String pmanName = controller.getPmanName();

	    // The Unknown.value text stands in for a null pman name, so the format gets two arguments.
	    if (pmanName == null) {
		pmanName = this.bundle.getString("Unknown.value");
	    }

	    String fmt = this.bundle.getString("ModMemory.desc.format");
	    Object[] args = { shortVmName, pmanName };
	    // {0} receives the VM name truncated to 70 characters and {1} receives the pman name.
	    subtitle = MessageFormat.format(fmt, args);
	}

	// Set the title bar content.
        setTitle(bannerString);
	setBanner1(bannerString);
	setBanner2(subtitle);

        // Make the PageG a form.
        makeForm();

        // Build the rows that make up the page.
        int row = 0;
        LayoutG layout = new LayoutG(context, getName()+"_layout", 1);

	VmModifyMemoryLayoutG memLayout = new VmModifyMemoryLayoutG(controller);

        layout.setCell(row++, 0, memLayout);
        // Unlike the entitlement page, the buttons do not depend on any error state of the memory
        // layout.
        layout.setCell(row++, 0, getButtonsLayout());

	setOnLoadEvent(memLayout.generateOnloadJavascript());

        // Set the contents
        setContents(layout);
    }

    private LayoutG getButtonsLayout() {

        Context context = getContext();
        String name = getName();

	LayoutG buttonsLayout = new LayoutG(context,name+"_buttonslayout", 1);

	/**
	 * Navigation buttons
	 */
	ButtonGroupG navigationButtonsGroup = new ButtonGroupG(context,name+"_navigationbuttonsgroup");

	PmanViewNode pmanNode = controller.getPmanContainerViewNode();

	// OK is shown whenever a pman node exists and is never disabled here; with a null node only
	// Cancel is rendered.
	if (pmanNode != null) {

	    ButtonG okButton = new OKButtonG(context, action);
	    navigationButtonsGroup.addButton(okButton);
	}

	// Cancel is added in every case, after OK when OK is present.
	ButtonG cancelButton = new CancelButtonG(context);
	navigationButtonsGroup.addButton(cancelButton);

	navigationButtonsGroup.setAlign(Gadget.Alignment.RIGHT);
	buttonsLayout.setCell(0, 0, navigationButtonsGroup);

	/**
	 * Align the buttons row to the top
	 */
	buttonsLayout.addRowAttr(0, "valign", Gadget.Alignment.TOP.toString());
	return buttonsLayout;
    }
}
