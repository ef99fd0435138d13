/*
 * Builds the modify-entitlement form page for the selected VM. The constructor sets help settings
 * and a stylesheet on the controller's context and writes a title plus a subtitle that names the
 * VM and its pman. It then stacks a VmModifyEntitlementLayoutG above a row of buttons in a
 * one-column layout, and the layout's onload script becomes the page's onload event. The layout
 * must be built before the buttons, because its error state decides whether OK is disabled.
 * getButtonsLayout reads the controller's pman node to decide whether an OK button bound to the
 * given action appears; Cancel is added in every case.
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
import com.hp.vse.vm.ui.VmModifyEntitlementController;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class VmModifyEntitlementPageG extends PageG {
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;
    private static final String SMH_HELP_BUNDLE = "com.hp.vse.vm.ui.gadgets.sys-map";
    private static final String APPLICATION_ID = "vmmgr";
    private static final String TOPIC_ID = "modifyVMentitlement";

    private VmModifyEntitlementController controller;
    private Action action;

    /**
     * Constructor for VmModifyEntitlementPageG.
     */
    public VmModifyEntitlementPageG(VmModifyEntitlementController controller, Action action) {
	// The super call must come first, so the context is read from the controller again below
	// instead of being kept in a local variable first.
	super(controller.getContext(), "mod_entitlement", null);

        // Get the context.
        Context context = controller.getContext();

        this.controller = controller;
        this.action = action;

        this.bundle = context.getBundle(BUNDLE);

	// The help bundle is set only when isSimPresent is false, but the application and topic IDs
	// are set in both cases.
	if (!context.isSimPresent())
            context.setHelpBundle(SMH_HELP_BUNDLE);

        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(TOPIC_ID);

        addStyleSheet(context.getContextPath()+"/css/vm.css");

        // Get the title bar info
	String bannerString = this.bundle.getString("ModEntitlement.title.str");
	// This stays empty when no VM name is available, which leaves the second banner blank.
	String subtitle = "";

	String selectedVmGuestName = controller.getSelectedVmName();
        if (selectedVmGuestName != null) {
            String shortVmName = Gadget.getTruncatedString(selectedVmGuestName, 70);
	    String pmanName = controller.getPmanName();

	    // A missing pman name falls back to the bundle's Unknown.value text, so the format always
	    // receives two non-null arguments.
	    if (pmanName == null) {
		pmanName = this.bundle.getString("Unknown.value");
	    }

	    String fmt = this.bundle.getString("ModEntitlement.desc.format");
	    Object[] args = { shortVmName, pmanName };
	    // MessageFormat substitutes by index, so {0} receives the truncated VM name (at most 70
	    // characters) and {1} receives the pman name.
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

	VmModifyEntitlementLayoutG entitlementLayout = new VmModifyEntitlementLayoutG(controller);

        layout.setCell(row++, 0, entitlementLayout);
        // entitlementLayout.isError() is read here, after the layout has been constructed, so that
        // any error it found disables OK.
        layout.setCell(row++, 0, getButtonsLayout(entitlementLayout.isError()));

	setOnLoadEvent(entitlementLayout.generateOnloadJavascript());

        // Set the contents
        setContents(layout);
    }

    private LayoutG getButtonsLayout(boolean disableOK) {

        Context context = getContext();
        String name = getName();

	LayoutG buttonsLayout = new LayoutG(context,name+"_buttonslayout", 1);

	/**
	 * Navigation buttons
	 */
	ButtonGroupG navigationButtonsGroup = new ButtonGroupG(context,name+"_navigationbuttonsgroup");

	PmanViewNode pmanNode = controller.getPmanContainerViewNode();

	// OK appears only when the pman node exists and has no external manager, so a null node or an
	// externally managed pman leaves Cancel as the only button.
	if (pmanNode != null && pmanNode.hasExternalManager() == false) {

	    ButtonG okButton = new OKButtonG(context, action);
	    okButton.setDisabled(disableOK);
	    navigationButtonsGroup.addButton(okButton);
	}

	// Cancel is added unconditionally after any OK button, so the group is never empty.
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
