/*
 * Builds the boxed device rows of a virtual-machine view. Static factories create a top-level box
 * for a vswitch, a generic device or a guest, and instance methods attach child rows to an
 * existing box. The status-type paths all go through convertStatus, which turns a status type into
 * one or two icon cells. Boxes built with a non-null type take over selection wiring from the
 * superclass and key their notifiers by selectionID, so the two values must be supplied together.
 * Guest boxes fall back to the guest UUID when the guest name is "?".
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.IconG;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.AddSelectionNotifier;
import com.hp.vse.ui.notifiers.RemoveSelectionNotifier;
import com.hp.vse.ui.notifiers.SelectHighlightNotifier;
import com.hp.vse.vcm.ui.gadgets.DeviceBoxG;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actionviews.FocusActionView;
import com.hp.vse.vm.ui.actionviews.ViewGuestActionView;

import java.util.ArrayList;
import java.util.Collection;

public class VmDeviceBoxG extends DeviceBoxG implements ConnectionTableMember {

	/**
	 * Returned by getLabelForSelection: guest boxes set it to the guest name, selectable child
	 * rows to their selection ID, and every other box leaves it null.
	 */
	private String selectionLabel = null;
	/**
	 * When non-null, addSelection builds its own notifiers instead of deferring to the superclass;
	 * it is only set through the context constructor, so child rows always take the inherited
	 * path.
	 */
	private String type = null;
	private String selectionID = null;

	/**
	 * Boxes the int color as Integer and wraps the single meter in an array; the box covers all
	 * parts in one column, with no container or selection label.
	 */
	public VmDeviceBoxG(Context context, String name, int color,
			StatusIconG.StatusType status, Gadget labelG, Gadget iconG, Gadget commandG,
			Gadget meterG, Gadget typeIconG, boolean isSelectable, String type,
			String selectionID) {

		//call private contructor
		this(context, name, Integer.valueOf(color),
				convertStatus(context, name, status, null /* status */, null /* remote status */), labelG,
				iconG, commandG, new Gadget[] { meterG }, typeIconG, 1,
				PartType.ALL, isSelectable, null, null, type, selectionID);
		// The 5px top and bottom margin is added only by this public constructor, not by the
		// static factories.
		addTableAttr("style", "margin:5px 0px 5px 0px;");

	}

	/**
	 * Child-row constructor; type and selectionID stay null here, so addSelection falls back to
	 * the superclass for every child row.
	 */
	private VmDeviceBoxG(VmDeviceBoxG parent, String name, int color,
			IconG[] status, Gadget labelG, Gadget iconG, Gadget commandG,
			Gadget[] meterG, boolean isSelectable, boolean isLastChild,
			VsContainer container, String selectionLabel) {

		super(parent, name, color, status, labelG, iconG,
				commandG, meterG, isSelectable, isLastChild, container);

		setWrap(false);
		this.selectionLabel = selectionLabel;

	}

	/**
	 * Shared constructor for top-level boxes; color is an Object because createGuest passes
	 * VsContainer_t.HPVMGUEST where the other callers pass an Integer.
	 */
	private VmDeviceBoxG(Context context, String name, Object color,
			IconG[] status, Gadget labelG, Gadget iconG, Gadget commandG,
			Gadget[] meterG, Gadget typeIconG, int columns,
			PartType selectedPart, boolean isSelectable,
			VsContainer container, String selectionLabel, String type, String selectionID) {

		super(context, name, color, status, labelG, iconG, commandG, meterG,
				typeIconG, columns, selectedPart, isSelectable, container);

		setWrap(false);

		this.selectionLabel = selectionLabel;
		this.type = type;
		this.selectionID = selectionID;
	}

	public static VmDeviceBoxG createVswitch(Context context, String name,
			int color, StatusIconG status, Gadget labelG, boolean toponly,
			Gadget commandG, boolean isSelectable, String type, String selectionID) {

		// The status icon is passed as given rather than through convertStatus, with no icon or
		// meter gadgets; toponly selects PartType.TOP, otherwise ALL.
		VmDeviceBoxG top = new VmDeviceBoxG(context, name, color,
				new IconG[] { status }, labelG, null, commandG, null, null, 1, toponly ? PartType.TOP : PartType.ALL,
				isSelectable, null, null, type, selectionID);
		return top;

	}

	public static VmDeviceBoxG createTop(Context context, String name,
			int color, StatusIconG.StatusType status, Gadget labelG, Gadget iconG,
			Gadget commandG, Gadget meterG, boolean isSelectable, String type,
			String selectionID) {

		VmDeviceBoxG top = new VmDeviceBoxG(context, name, Integer.valueOf(color),
				convertStatus(context, name, status, null, null), labelG, null, commandG,
				new Gadget[] { meterG }, iconG, 1, PartType.TOP, isSelectable,
				null, null, type, selectionID);

		return top;

	}

	public static VmDeviceBoxG createGuest(Context context,
			VmViewNode vmNode, String pmanName, Gadget meterG, boolean topOnly,
			boolean isSelectable, String remoteStatusString) {

		String guestName = vmNode.getGuestName();
		// When the name is "?", the UUID names the box and its gadgets, while the label gadget
		// still shows guestName.
		String boxName = (guestName.equals("?")) ? vmNode.getGuestUUID()
				: guestName;

		Gadget meterGadgets[] = { meterG };
		Gadget commandG = null;

		String name = boxName;
		PartType part = PartType.ALL;
		// The top-part name from getTopName only feeds the focus action; the box itself is still
		// named boxName.
		if (topOnly) {
			name = DeviceBoxG.getTopName(boxName);
			part = PartType.TOP;
		}

		// Selectable guests get a filter link as their command gadget; others keep commandG null.
		if (isSelectable) {
			FocusActionView nameActionView = FocusActionView
					.createGuestGadgetFocus(context, name, guestName);
			commandG = new LinkG(context, boxName + "_filter", nameActionView);
		}

		//call private contructor
		VmDeviceBoxG gadget = new VmDeviceBoxG(
				context,
				boxName,
				VsContainer_t.HPVMGUEST,
				convertStatus(context, boxName, vmNode.getHWStatusIconName(),
						vmNode.getHWStatusString(), remoteStatusString),
				createGuestLink(context, pmanName, boxName, guestName,
						guestName, isSelectable), null, commandG, meterGadgets,
				null, 1, part, isSelectable, vmNode.getContainer(), guestName, null, null);
		
		// Only full guest boxes get the 10px top margin; top-only parts keep the default spacing.
		if (!topOnly)
		{
			gadget.addTableAttr("style", "margin: 10px 0px 0px 0px;");
		}

		return gadget;
	}

	/**
	 * Delegates with a null status string, so the icon carries only the status type.
	 */
	public VmDeviceBoxG createChildRow(String name, int color,
			StatusIconG.StatusType status, Gadget labelG, Gadget iconG, Gadget commandG,
			Gadget meterG, boolean isSelectable, boolean isLastChild) {
		return createChildRow(name, color, status, null, labelG, iconG,
				commandG, meterG, isSelectable, isLastChild);
	}
	
	public VmDeviceBoxG createSelectableChildRow(String name, int color,
			StatusIconG.StatusType status, Gadget labelG, Gadget iconG, Gadget commandG,
			Gadget meterG, boolean isSelectable, VsContainer_t childTypeString, String selectionID, boolean isLastChild) {
		
		// The child gets a container built from selectionID and childTypeString, and selectionID
		// doubles as its selection label.
		VsContainer container = new VsContainer(selectionID, childTypeString);
		VmDeviceBoxG child = new VmDeviceBoxG(this, name, color,
				convertStatus(getContext(), name, status, null, null), labelG, iconG,
				commandG, new Gadget[] { meterG }, isSelectable,
				isLastChild, container, selectionID);
		
		return child;
		
	}

	public VmDeviceBoxG createChildRow(String name, int color,
			StatusIconG.StatusType status, String statusString, Gadget labelG, Gadget iconG,
			Gadget commandG, Gadget meterG, boolean isSelectable,
			boolean isLastChild) {
		return new VmDeviceBoxG(this, name, color,
				convertStatus(getContext(), name, status, statusString, null), labelG, iconG,
				commandG, new Gadget[] { meterG }, isSelectable,
				isLastChild, null, null);
	}

	private static Gadget createGuestLink(Context context,
			String pmanName, String boxName, String guestName,
			String guestAssociation, boolean isLink) {

		Gadget link;
		if (isLink) {
			link = new LinkG(context, boxName
					+ "vm_link", new ViewGuestActionView(context,
					pmanName, guestName, guestAssociation));
		} else {
			link = new StringG(context, boxName + "vm_link", Gadget
					.getTruncatedString(guestName, 30));
		}
		return link;
	}

	/**
	 * Returns null when statusType is null, leaving no status cell. For name "vm1" with a remote
	 * string, the result holds "vm1_status_image" followed by "vm1_remote_image"; without one it
	 * holds only the first.
	 */
	private static IconG[] convertStatus(Context context, String name, StatusIconG.StatusType statusType,
			String status, String remoteStatusString) {
		IconG[] cellContents = null;
		
		if(statusType != null) {
			StatusIconG statusIcon = null;
			// A null status string selects the StatusIconG constructor that takes no text.
			if(status == null) {
				statusIcon = new StatusIconG(context, name + "_status_image", statusType);
			}else {
				statusIcon = new StatusIconG(context, name + "_status_image", statusType, status);
			}
			statusIcon.setAlignText(Gadget.Alignment.TOP);
			if(remoteStatusString != null) {
				cellContents = new IconG[2];
				cellContents[0] = statusIcon;
				VmIconG remoteIcon = new VmIconG(context, name + "_remote_image", VmIconG.Type.REMOTE, remoteStatusString);
				remoteIcon.setAlignText(Gadget.Alignment.TOP);
				cellContents[1] = remoteIcon;
			}else {
				cellContents = new IconG[1];
				cellContents[0] = statusIcon;
			}
		}
		return cellContents;
	}

	protected String getLabelForSelection() {
		return selectionLabel;
	}

	/**
	 * Flag 0 clears the last-child marking; any other flag leaves it unchanged.
	 */
	public void notifyGroupingChange(int flag) {
		if (flag == 0) {
			setLastChild(false);
		}
	}

	@Override
	protected void addSelection(CheckBoxG checkbox, String columnName) {

		if (type == null) {
			super.addSelection(checkbox, columnName);
			return;
		}

		String checkboxName = null;
		
		if (checkbox != null)
		{
			checkboxName = checkbox.getName();
		}
		
		// Checked only when assertions are enabled; the code relies on selectionID being set
		// whenever type is.
		assert (selectionID != null);

		// The host stays null and the label equals selectionID; the type list holds exactly this
		// box's type.
		String host = null;
		Collection<String> types = new ArrayList<String>(1);
		types.add(type);
		String label = selectionID;

		SelectHighlightNotifier shn = new SelectHighlightNotifier(selectionID, host,
				types, label, checkboxName, columnName);
		// The highlight notifier is registered even without a checkbox; the add and remove
		// notifiers are created only when a checkbox exists.
		selectionChangedNotifiers.add(shn);

		if (checkbox != null)
		{
			selectNotifier.addNotifier(new AddSelectionNotifier(selectionID, host,
					types, label));
			deselectNotifier.addNotifier(new RemoveSelectionNotifier(selectionID, host,
					types, label));

			// selectNotifier and deselectNotifier are inherited; each call appends another
			// notifier to them before attaching them to this checkbox.
			checkbox.addSelectNotifier(selectNotifier);
			checkbox.addDeselectNotifier(deselectNotifier);

		}
		
	}

}
