/*
 * Builds and validates the first wizard step, where the user enters a target host and chooses
 * whether to delete the guest from the source host. The constructor keeps the controller's
 * selected guests and places the two input gadgets. Later reads come through the wizard's static
 * helpers, which find this layout in session state. Inputs are read and written by gadget name
 * through the context. The names targetEditBox and deleteGuestCheckBox therefore tie the nested
 * gadgets, the getters and initializeInputFields together.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.glib.WizardStepValidator;
import com.hp.vse.vm.ui.VmInitOGMController;
import com.hp.vse.vm.ui.VmViewNode;

import java.util.ArrayList;
import java.util.List;

public class VmMigrateSelectTargetLayoutG extends VmTaskLayoutG
        implements WizardStepValidator {
	public static final String HELP_ID = "migrateVM-step1";

    private List<VmViewNode> selectedGuests;
    private Context context;

    public VmMigrateSelectTargetLayoutG(
            VmInitOGMController controller, String name) {
        super(controller, name);
        context = controller.getContext();
        // Kept as the same list object; the preview step's pruning removes guests from it in
        // place.
        selectedGuests = controller.getSelectedVmViewNodes();

        setCell(0, 0, new VmTargetHostEditBox(context, "targetNameEditBoxLayout"));
        setCell(1, 0, new VmDeleteVmCheckBoxG(context, "checkBoxDeleteGuest"));
    }

	/**
	 * Builds a new list of names each call; it is empty, not null, when there is no selection.
	 */
	public List<String> getSelectedGuests() {
        ArrayList<String> guests = new ArrayList<String>();
        if (selectedGuests != null) {
            for (VmViewNode guest : selectedGuests) {
                guests.add(guest.getGuestName());
            }
        }
        return guests;
    }

	public List<VmViewNode> getSelecteGuestsViewNodes() {
      	return selectedGuests;
    }

    @Override
    protected String getNoCommandsMessage() {
        return null;
    }

    public String getStepDescription() {
        return VmMigrateWizardG.getString(
                "migration.wizard.select.target.description");
    }

    /**
     * Null means the step passes. A null or empty target yields a list with one error message,
     * while a target such as "myhost" yields null.
     */
    public ArrayList getValidationErrors() {
        String target = getTargetHostName();
        if((target != null) && (!target.equals(""))) {
            return null;
        } else {
            ArrayList errors = new ArrayList();
            String errorLabel = VmMigrateWizardG.getString("migration.wizard.target.host.error");
            errors.add(errorLabel);
            return errors;
        }
    }

    public String getTargetHostName() {
        // Reads the submitted value by gadget name from the context, not from the gadget object
        // built in the constructor.
        return TextEditG.get(context, "targetEditBox");
    }

    public boolean getDeleteCheckBox() {
        return CheckBoxG.isSelected(context, "deleteGuestCheckBox");
    }

    /**
     * Sets the value of the target hostname to empty string and "delete guest from host"
     * check box to false.
     */
    public static void initializeInputFields(Context context) {
        TextEditG.set(context, "targetEditBox", "");
        CheckBoxG.setSelected(context, "deleteGuestCheckBox", false);
    }

    /**
     * Sets the value of the target hostname and "delete guest from host"
     * check box based on the input arguments.
     */
    public static void initializeInputFields(Context context, String editBoxValue,
            boolean checkBox) {
        TextEditG.set(context, "targetEditBox", editBoxValue);
        CheckBoxG.setSelected(context, "deleteGuestCheckBox", checkBox);
    }

    private class VmTargetHostEditBox extends LayoutG {
        VmTargetHostEditBox(Context context, String name) {
            super(context, name, 3);
            DetailTableG table = new DetailTableG(context, "selectTargetHostDetailTable");
            TextEditG textEdit = new TextEditG(context, "targetEditBox",
                "", 40, 120);
            textEdit.addAttribute("autocomplete", "on");
            String editLabel = VmMigrateWizardG.getString("migration.wizard.target.edit.box.label");
            Object[] objs = new Object[] { editLabel, textEdit };
            table.addRow(objs);
            setCell(0, 0, table);
        }
    }

    private class VmDeleteVmCheckBoxG extends LayoutG {
        public VmDeleteVmCheckBoxG(Context context, String name) {
            super(context, name, 2);
            String checkBoxLabel = VmMigrateWizardG.getString(
                    "migration.wizard.delete.guest.label");
            CheckBoxG deleteCheckBox = new CheckBoxG(context,
                    "deleteGuestCheckBox",
                    checkBoxLabel);
            setCell(0, 0, deleteCheckBox);
        }
    }

}
