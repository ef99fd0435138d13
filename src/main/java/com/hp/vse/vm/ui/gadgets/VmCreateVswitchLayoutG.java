package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.SelectG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.FocusInputNotifier;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.ShowNotifier;
import com.hp.vse.vm.datamgr.datacollector.VsPciLanDevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmCreateVswitchController;
import com.hp.vse.vm.ui.tasks.VmDevMgmtTask;
import com.hp.vse.vm.ui.tasks.VmNetTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Form for creating a vswitch: name, type, adapter and start-after-reboot fields, plus a command
 * preview that browser JavaScript rebuilds as the user types. The static get*CommandString methods
 * build the same commands on the server, so any change to command syntax must be made in both the
 * notifiers and those methods.
 */
public class VmCreateVswitchLayoutG extends VmKeepAliveLayoutG {
	
	private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
	private ResourceBundle bundle;
	
	private static final String SET_NAME_LAYOUT_NAME = "SetName_layout";
	/**
	 * Widget names are built from layout names plus suffixes. The static get/set methods, the
	 * notifiers and the focus notifier all address widgets by these exact names.
	 */
	private static final String VS_NAME_LAYOUT_NAME = SET_NAME_LAYOUT_NAME + "_VSNameEdit";
	private static final String VS_NAME_TE_SUFFIX = "_nameTextEdit";
	private static final String VS_NAME_TE_NAME = VS_NAME_LAYOUT_NAME + VS_NAME_TE_SUFFIX;

	private static final String SET_TYPE_LAYOUT_NAME = "SetType_layout";
	private static final String VS_TYPE_LAYOUT_NAME = SET_TYPE_LAYOUT_NAME + "_VSTypeSelect";
	private static final String VS_TYPE_SB_SUFFIX = "_typeSelectBox";
	private static final String VS_TYPE_SB_NAME = VS_TYPE_LAYOUT_NAME + VS_TYPE_SB_SUFFIX;

	private static final String SET_START_LAYOUT_NAME = "SetStart_layout";
	private static final String VS_START_LAYOUT_NAME = SET_START_LAYOUT_NAME + "_VSStartCheck";
	private static final String VS_START_CB_SUFFIX = "_startCheckBox";
	private static final String VS_START_CB_NAME = VS_START_LAYOUT_NAME + VS_START_CB_SUFFIX;

	private static final String SET_ADAPTER_LAYOUT_NAME = "SetAdapter_layout";
	private static final String VS_ADAPTER_LAYOUT_NAME = SET_ADAPTER_LAYOUT_NAME + "_VSAdapterSelect";
	private static final String VS_ADAPTER_SR_SUFFIX = "_adapterScrollableRegion";
	private static final String VS_ADAPTER_SR_NAME = VS_ADAPTER_LAYOUT_NAME + VS_ADAPTER_SR_SUFFIX;
	private static final String VS_ADAPTER_CT_SUFFIX = "_adapterColumnTable";
	private static final String VS_ADAPTER_CT_NAME = VS_ADAPTER_LAYOUT_NAME + VS_ADAPTER_CT_SUFFIX;

	private static final String VS_CMD_PREVIEW_LAYOUT = "CommandPreviewLabelLayout";
	private static final String VS_CMD_PREVIEW_TABLE = "CommandPreviewLabelTable";
	private static final String VS_CMD_PREVIEW_LBL = "CommandPreviewLabel";

	// JavaScript uses these names, don't change them.
	private static final String VS_CREATE_CMD_LAYOUT_NAME = "CreateCmdPreviewLayout";
	/**
	 * The "_val" names are the preview text fields that the emitted JavaScript writes into and
	 * shows or hides.
	 */
	private static final String VS_CREATE_CMD_VAL = VS_CREATE_CMD_LAYOUT_NAME + "_val";
	private static final String VS_DEDICATE_CMD_LAYOUT_NAME = "DedicateCmdPreviewLayout";
	private static final String VS_DEDICATED_CMD_VAL = VS_DEDICATE_CMD_LAYOUT_NAME + "_val";
	private static final String VS_BOOT_CMD_LAYOUT_NAME = "BootCmdPreviewLayout";
	private static final String VS_BOOT_CMD_VAL = VS_BOOT_CMD_LAYOUT_NAME + "_val";
	
	private String ctableRBGName;
	
	public static final String TYPE_SELECTION_SHAREABLE = "shareable";
	public static final String TYPE_SELECTION_DEDICATED = "dedicated";
	
	private static final String DEFAULT_TYPE_SELECTION = TYPE_SELECTION_SHAREABLE;
	private static final String DEFAULT_LAN_SELECTION = "(none)";
	
	private static final String VS_NAME_INVALID = "vsnameinvalid";
	
	private static final int VS_NAME_TE_WIDTH = 8; //8 characters wide
	private static final int VS_CMD_TE_WIDTH = 60; //60 characters wide
	private static final int VS_ADAPTER_SR_HEIGHT = 140; //140 pixels tall.
	
	protected boolean nameInvalid = false;

	private StringG adapterTableLabel;	
	private LayoutG adapterTableLayout;
	
	// Required to get access to task controller (and its context).
	private VmCreateVswitchController controller;
	
	/**
	 * Computed once per layout and embedded in the generated scripts. The static command builders
	 * instead create a new task on every call.
	 */
	private final String baseNetPreview = new VmNetTask().getPreviewCommand();
	private final String baseMgmtPreview = new VmDevMgmtTask().getPreviewCommand();

	public VmCreateVswitchLayoutG(VmCreateVswitchController controller) {
		
		super(controller.getContext(), "create_vswitch_view", 1);
		
		// Fetch the context and save the controller.
		Context context = controller.getContext();
		this.controller = controller;
		
		// Create resource bundle for internationalized strings.
		bundle = context.getBundle(BUNDLE);
		
		// Add some margin around the table.
		addTableAttr("style", "margin:15px 15px 15px 15px");

		// Layout the elements of this layout...
		int row = -1;
		
		// Build the adapter select label and layout ready for insertion.
		createAdapterSelect();

		// Create an embedded DetailTable for the VSwitch name and type selections.
		// (Put them into cell [0][0] in the main table (this).)
		DetailTableG table = new DetailTableG(context, getName() + "_detailTable", 2);
		// This must run after createAdapterSelect() above. The name edit's JavaScript embeds
		// ctableRBGName, which is only assigned in createAdapterSelect(); called earlier, the
		// script would read the literal 'null' as the radio group name.
		addNameTextEdit(table);
		addVswitchTypeBox(table);
		// row starts at -1 and is pre-incremented, so the first cell lands in row 0.
		++row;
		setCell(row, 0, table);
		
		// Add a blank line.
		++row;
		addBlankLine(row);

		// Add the adapter select table and the start VM after reboot checkbox.
		++row;
		setCell(row, 0, adapterTableLabel);
		++row;
		setCell(row, 0, adapterTableLayout);
		++row;
		addBlankLine(row);
		++row;
		addStartCheckBox(row);
		
		// Add a blank line.
		++row;
		addBlankLine(row);
		
		// Add the required field note.
		++row;
		addRequiredNote(row);
		
		// Add two blank lines.
		++row;
		addBlankLine(row);
		++row;
		addBlankLine(row);
		
		++row;
		addCommandPreview(row);

		// Add two blank lines.
		++row;
		addBlankLine(row);
		++row;
		addBlankLine(row);	
	}
	
	public static final Notifier getFocusNotifier(){
		return new FocusInputNotifier(VS_NAME_TE_NAME);
	}

	public void addCommandPreview(int row){
		
		// First we create a LayoutG, which we will use to hide/display the command preview grouping.
		
		Context context = controller.getContext();
		
		// Hidden at first; NameEditNotifier shows it.
		LayoutG layout = new LayoutG(context, VS_CMD_PREVIEW_LAYOUT, 1, true);
		// Hide this layout initially.
		layout.addTableAttr("style", "display:none");
		
		// Next, we create a DetailTableG to contain the command preview stuff.
		// There are two columns, a "label" column and a "value" column.
		
		DetailTableG table = new DetailTableG(context, VS_CMD_PREVIEW_TABLE);
		
		// Create our command preview label.
		StringG label = new StringG(context, VS_CMD_PREVIEW_LBL, bundle.getString("CreateVswitch.cmdPreview.label"));
		label.setBold(true);
		
		// Now create the actual command preview string, and create an
		// array-of-Object (named "row0") which we add to the table as our
		// first line of command preview text.
		TextEditG create = new TextEditG(context, VS_CREATE_CMD_VAL, "", VS_CMD_TE_WIDTH, VS_CMD_TE_WIDTH);
		create.setDisplayOnly(true);
		Object[] row0 = {label, create};
		table.addRow(row0);
		
		//Create another blank string. Create the second textedit, which is invisible.
		//This is for the dedicate command.
		TextEditG dedicate = new TextEditG(context, VS_DEDICATED_CMD_VAL, "", VS_CMD_TE_WIDTH, VS_CMD_TE_WIDTH);
		dedicate.setDisplayOnly(true);
		// Hidden until the type is dedicated; NameEditNotifier and TypeEditNotifier toggle it.
		dedicate.addAttribute("style", "display:none");
		StringG blank1 = new StringG(context, VS_CMD_PREVIEW_TABLE + "_blank1", "");
		Object []row1 = {blank1, dedicate};
		table.addRow(row1);
		
		//Create the third textedit, which is also invisible. This is for the boot command.
		TextEditG boot = new TextEditG(context, VS_BOOT_CMD_VAL, "", VS_CMD_TE_WIDTH, VS_CMD_TE_WIDTH);
		boot.setDisplayOnly(true);
		// Hidden until the start check box is found checked; the check box notifiers then show or
		// hide it.
		boot.addAttribute("style", "display:none");
		StringG blank2 = new StringG(context, VS_CMD_PREVIEW_TABLE + "_blank2", "");
		Object []row2 = {blank2, boot};
		table.addRow(row2);
		
		// Now add the created table to the created layout.
		layout.setCell(0, 0, table);
		
		// Fill the given row of the main table with this layout.
		setCell(row, 0, layout);
	}

	/**
	 * Establishes the initial state of all of the input fields on the form
	 * by calling the static set methods defined later in this class.
	 */
	public static void initializeInputFields(Context context){
		// Start with an empty VS name.
		setVswitchName(context, "");
		
		// Type defaults to shareable.
		setTypeSelection(context, TYPE_SELECTION_SHAREABLE);
		
		// By default, select "(none)" for the VSwitch adapter.
		setLanSelection(context, DEFAULT_LAN_SELECTION);

		// By default, the VM is started after reboot.
		setStartCheckbox(context, true);

		// After initialization, the name is valid.
		setVswitchNameValid(context, true);
	}

	/**
	 * Returns the JavaScript for the page's onLoad, which updates the
	 * command preview from the current input fields.
	 */
	public String getOnloadJavascript(){
		// Wrapped in braces so the onLoad handler gets a single block statement.
		return "{" + getNameEditJavascript() + "};";
	}

	/*
	 * Utility methods for hardwiring the input field values.
	 */
	
	public static void setVswitchName(Context context, String name) {
		String fldName = VS_NAME_TE_NAME;
		TextEditG.set(context, fldName, name);
	}

	public static void setTypeSelection(Context context, String selection) {
		String fldName = VS_TYPE_SB_NAME;
		SelectG.set(context, fldName, selection);
	}

	public static void setLanSelection(Context context, String selection) {
		String fldName = VS_ADAPTER_CT_NAME;
		ColumnTableG.setRadioButtonSelection(context, fldName, selection); 
	}
	
	public static void setStartCheckbox(Context context, boolean value) {
		String fldName = VS_START_CB_NAME;
		CheckBoxG.setSelected(context, fldName, value);
	}
	
	// True if the name is valid
	protected static void setVswitchNameValid(Context context, boolean value){
		// The context stores the inverse flag: passing valid=true stores "false" under
		// VS_NAME_INVALID.
		context.setProperty( VS_NAME_INVALID, Boolean.toString(!value));
	}
	
	/**
	 * Add a blank spacing line in order to keep the appearance cleaner.
	 */
	protected void addBlankLine(int row){
		// Each blank cell needs a unique name, so the row number is appended. The non-breaking
		// space keeps the row from collapsing to zero height as an empty cell would.
		StringG blank = new StringG(getContext(), getName() + "_blank" + Integer.toString(row), "\u00A0");
		setCell(row, 0, blank);
	}
	
	/**
	 * Emits the JavaScript that builds the create command from the name and
	 * adapter fields and puts it into the create command preview field.
	 */
	protected class SetCreateNotifier implements Notifier {
		public String emit(){
			StringBuffer buffer = new StringBuffer();
			
			// The emitted block assigns the create variable and ends with "};", so it can be
			// concatenated with the other notifiers' output.
			buffer.append("{create = '");
			buffer.append(baseNetPreview);
			buffer.append(" -c");				
			buffer.append(" -S");
			buffer.append(" ' + getValue('" + VS_NAME_TE_NAME + "') + ");
			// Any selection other than the local label adds "-n" and the adapter name with its
			// first "lan" removed. For example, name vs1 and adapter lan2 give "<net> -c -S vs1 -n
			// 2"; choosing local gives "<net> -c -S vs1". The JavaScript replace with a non-global
			// regex matches replaceFirst in getCreateCommandString().
			buffer.append(" ( ( getValue('" + ctableRBGName + "') != \"" + bundle.getString("CreateVswitch.VSAdapters.local") + "\" ) ? ' ");
			buffer.append("-n ' + ");
			buffer.append("getValue('" + ctableRBGName + "').replace(/lan/,'') : '' ) ;");
			// and set the value of the task preview widget.
			buffer.append("setValue('" + VS_CREATE_CMD_VAL + "', create);};");
			return buffer.toString();
		}
	}
	private SetCreateNotifier setCreateNotifier = new SetCreateNotifier();
	protected String getSetCreateJavascript(){
		return setCreateNotifier.emit();
	}
	
	/**
	 * Same as SetCreateNotifier, except to set the command to dedicate the NIC.
	 */
	protected class SetDedicatedNotifier implements Notifier {
		public String emit(){
			StringBuffer buffer = new StringBuffer();
			
			buffer.append("{dedicate = '");
			buffer.append(baseMgmtPreview);
			buffer.append(" -m");
			// For example, name vs1 gives "<mgmt> -m gdev:vs1:attr:SHARE=NO".
			buffer.append(" gdev:' + getValue('" + VS_NAME_TE_NAME + "') + ':attr:SHARE=NO';");
			//and set the dedicate command to the complete dedicate
			buffer.append("setValue('" + VS_DEDICATED_CMD_VAL + "', dedicate);};");
			return buffer.toString();
		}
	}
	private SetDedicatedNotifier setDedicatedNotifier = new SetDedicatedNotifier();
	protected String getSetDedicatedJavaScript(){
		return setDedicatedNotifier.emit();
	}
	
	/**
	 * Same as SetDedicatedNotifier, except to set the command to boot the VM after a reboot.
	 */
	protected class SetBootNotifier implements Notifier {
		public String emit(){
			StringBuffer buffer = new StringBuffer();
			
			buffer.append("{boot = '");
			buffer.append(baseNetPreview);
			buffer.append(" -b");
			buffer.append(" -S");
			// For example, name vs1 gives "<net> -b -S vs1".
			buffer.append(" ' + getValue('" + VS_NAME_TE_NAME + "');");
			//and set the boot command to the complete boot
			buffer.append("setValue('" + VS_BOOT_CMD_VAL + "', boot);};");
			return buffer.toString();
		}
	}
	private SetBootNotifier setBootNotifier = new SetBootNotifier();
	protected String getSetBootJavaScript(){
		return setBootNotifier.emit();
	}
	/*
	 * Javascript text for the create command preview.
	 *
	 * These modifiers to the create command are emitted from multiple places.
	 */
	protected class NameEditNotifier implements Notifier {
		public String emit(){
			StringBuffer buffer = new StringBuffer();
			// This only ever shows the dedicate field; TypeEditNotifier hides it when the type
			// changes back to shareable.
			buffer.append("if ( getValue('"+VS_TYPE_SB_NAME+"') == \"");
			buffer.append(TYPE_SELECTION_DEDICATED + "\" ) { ");
			buffer.append("showElement('" + VS_DEDICATED_CMD_VAL + "'); } ");
			// The check box state is read from its hidden companion field, whose value is "on"
			// when checked.
			buffer.append("if ( getValue('"+VS_START_CB_NAME+"_hiddenField') ==  \"on\" ) { ");
			buffer.append("showElement('" + VS_BOOT_CMD_VAL + "'); } ");
			// The preview layout starts with display:none, so it first appears on page load or on
			// the first name edit.
			buffer.append("showElement('" + VS_CMD_PREVIEW_LAYOUT + "'); ");
			// All three previews contain the vswitch name, so a name change must regenerate every
			// one of them.
			buffer.append(getSetCreateJavascript() + " ");
			buffer.append(getSetDedicatedJavaScript() + " ");
			buffer.append(getSetBootJavaScript() + " ");
			return buffer.toString();
		}
	}
	private NameEditNotifier nameEditNotifier = new NameEditNotifier();
	protected String getNameEditJavascript(){
		return nameEditNotifier.emit();
	}
	
	protected class TypeEditNotifier implements Notifier {
		public String emit(){
			StringBuffer buffer = new StringBuffer();
			buffer.append("if ( getValue('" + VS_TYPE_SB_NAME + "') == \"");
			buffer.append(TYPE_SELECTION_DEDICATED +"\" ) { ");
			buffer.append("showElement('" +VS_DEDICATED_CMD_VAL+ "'); ");
			// The dedicate text is rebuilt whenever it is shown, so it reflects the current name.
			buffer.append(getSetDedicatedJavaScript());
			buffer.append(" } else { ");
			buffer.append("hideElement('" +VS_DEDICATED_CMD_VAL+ "'); }");
			return buffer.toString();
		}
	}
	private TypeEditNotifier typeEditNotifier = new TypeEditNotifier();
	protected String getTypeEditJavascript(){
		return typeEditNotifier.emit();
	}
	
	/**
	 * Fill in the name text edit and label table cell.
	 */
	protected void addNameTextEdit(DetailTableG table){
		Context context = controller.getContext();
		
		// Create a nametextedit to go alongside its label.
		String teLabel = bundle.getString("CreateVswitch.VSName.label");
		
		// Need to provide the maxLength as well as the size.
		TextEditG nameEdit = new TextEditG(context, VS_NAME_TE_NAME, " ", 
				VS_NAME_TE_WIDTH , VS_NAME_TE_WIDTH);
		
		// Go ahead and set the correct notifiers.
		
		// Update the command preview on the fly as the user enters a name.
		String nameEditJS = getNameEditJavascript();
		// Key-up, mouse-out and blur all rerun the same script, so the preview follows typing,
		// pasting with the mouse and leaving the field.
		nameEdit.addAttribute("onkeyup", nameEditJS);
		nameEdit.addAttribute("onmouseout", nameEditJS);
		// Also update the command preview on the fly when the user leaves the name edit.
		nameEdit.setOnblurJS(nameEditJS);
		
		// Flag the text edit box if the name entered is invalid.
		String invalidString = context.getProperty( VS_NAME_INVALID);
		// A missing property counts as valid; only the string "true" flags the field.
		if (null != invalidString && Boolean.parseBoolean(invalidString)){
			nameEdit.setInvalid(true);
		}

		// Add the name edit + label to the supplied table layout.
		table.addRow(teLabel, nameEdit);
	}
	
	/**
	 * Provide a box for selecting the type of VSwitch we'd like to create:
	 * shareable or dedicated. Add it to the row in the supplied 
	 * DetailTableG that we are in the middle of building.
	 */
	protected void addVswitchTypeBox(DetailTableG table){
		Context context = controller.getContext();
		
		// VSwitch Type selection box, its name and its value strings.
		String selName = VS_TYPE_SB_NAME;
		String selLabel = bundle.getString("CreateVswitch.VSType.label") + "  ";
		SelectG typeSelect = new SelectG(context, selName, " ", 1);
		{
			// Shareable first (it's the default)
			String displayShareable = bundle.getString("CreateVswitch.VSType.shareable");
			String shareable = TYPE_SELECTION_SHAREABLE;
			// Set name and value first. This is the default.
			typeSelect.addOption(displayShareable, shareable);
			
			// Dedicated 2nd
			String displayDedicated = bundle.getString("CreateVswitch.VSType.dedicated");
			String dedicated = TYPE_SELECTION_DEDICATED;
			typeSelect.addOption(displayDedicated, dedicated);
		}

		// Make changes to the type and update the preview immediately. 
		typeSelect.setOnchangeJS(getTypeEditJavascript());
		
		// Add the select box + label to the supplied table layout.
		table.addRow(selLabel, typeSelect);
	}
	
	/**
	 * Return a comma separated list of the VSwitches attached to the specified
	 * physical LAN device, or the "unused" string if there are none.
	 * 
	 * @param pman the host node, may be null
	 * @param adapterName the LAN device name
	 */
	private String getVSwitchesForAdapter(PmanViewNode pman, String adapterName) {
		StringBuffer b = new StringBuffer();
		if (pman != null) {
			List<VsVmSwitch> switches = pman.getVSwitchesByNIC(adapterName);			
			for (Iterator<VsVmSwitch> vsw = switches.iterator(); vsw.hasNext(); ) {
				// Names are comma separated, such as "vs1, vs2". With no node or no switches, the
				// "unused" string is returned instead.
				b.append(vsw.next().getElementName());
				if (vsw.hasNext()) b.append(", ");
			}
		}
		if (b.length() == 0) {
			b.append(bundle.getString("Unused.str"));
		}
		return b.toString();
	}
	
	private String getYesNo(boolean val) {
		return bundle.getString(val ? "Yes.str" : "No.str");
	}
	
	/**
	 * Create the adapter select ColumnTableG. Add rows for "(local)" and an adapter
	 * for each LAN device found in the device table, and place the table
	 * within a scrollable region.
	 */
	protected void createAdapterSelect(){
		final int NUM_COLS = 4;
		Context context = controller.getContext();
		PmanViewNode pman = controller.getPmanContainerViewNode();
		
		// With no host node, the set is empty, so every row shows "No" in the AVIO column.
		Set<String> avioDevs = pman == null ? new TreeSet<String>() : pman.getHostAvioLanDevices();
				
		// Create the LayoutG, its label, and its embedded table.
		String labelStr = bundle.getString("CreateVswitch.VSAdapters.label");
		adapterTableLabel = new StringG(context, VS_ADAPTER_CT_NAME + "_label", labelStr);

		ColumnTableG table = new ColumnTableG(context, VS_ADAPTER_CT_NAME, NUM_COLS);
		String[] headers = new String[NUM_COLS];
		int col = -1;
		headers[++col] = bundle.getString("CreateVswitch.VSAdapters.header0");
		headers[++col] = bundle.getString("References.label");
		headers[++col] = bundle.getString("CreateVswitch.VSAdapters.header2");
		headers[++col] = bundle.getString("CreateVswitch.VSAdapters.header3");
		table.setRadioButtons(true);
		table.setTableHeaders(headers);
		
		// Create the local row
		String localS = bundle.getString("CreateVswitch.VSAdapters.local");
		Object[] defRow = new Object[NUM_COLS];
		col = -1;
		defRow[++col] = localS;
		// The local row is looked up under an empty adapter name, both for its vswitches and for
		// AVIO support.
		defRow[++col] = getVSwitchesForAdapter(pman, "");
		defRow[++col] = bundle.getString("CreateVswitch.VSAdapters.localDescription");
		defRow[++col] = getYesNo(avioDevs.contains(""));
		// The radio value of the local row is the localized label itself. Both the create preview
		// script and getCreateCommandString() detect "local" by comparing with the same bundle
		// key, so there is no separate key to keep in step.
		table.addRow(defRow, localS);
		
		// If this is the initial entry into the set create task, rather than a refresh, default to the local row.
		if (controller.isInitialEntry()) {
			table.setSelection(new String[] {localS});
		}
		
		if (null != pman) {
			// Get the list of PCI_LAN devices in the pman config. 
			List<VsPciLanDevice> adapters = pman.getPciLanDevices();
			if (null != adapters) {
				// Group the hardware paths by adapter name.
				Map<String, List<String>> lans = new HashMap<String, List<String>>();

				// Collect the hardware path of each LAN device.
				for (VsPciLanDevice lan: adapters){
					if (null != lan){
						String adapterName = lan.getApaName();
						if (adapterName == null) {
							// Fall back to the network interface name.
							adapterName = lan.getNetInterface();
						}
						// Devices with an empty name get no row.
						if (adapterName.length() == 0) continue;
						
						assert (adapterName != null && adapterName.length() != 0);
						String hwPath = lan.getHwPath();
						
						List<String> cards = null;
						// Several devices can share one adapter name. Their hardware paths collect
						// in one list so each name gets a single table row.
						if (lans.containsKey(adapterName)) {
							cards = lans.get(adapterName);
						} else {
							cards = new ArrayList<String>();
						}
						cards.add(hwPath);
						lans.put(adapterName, cards);
					}
				}
 				
				Set<String> keys = lans.keySet();
				SortedSet<String> sortedKeys = new TreeSet<String>(new LanComparator());
				sortedKeys.addAll(keys);
				Iterator<String> keyIter = sortedKeys.iterator();
				while(keyIter.hasNext()) {
					String adapterName = keyIter.next();
					
					// hide adapters that are restricted from assignment
					if (pman.isNICRestricted(adapterName)) continue;

					// Synthesize a StringG for the hwpath which is a list of hwpaths, 1 / line.
					Collection<String> gadgets = lans.get(adapterName);
					// The cell lists every hardware path, one per line, while the cell value holds
					// only the first. For example, paths a and b display as "a", line break, "b",
					// with cell value "a".
					StringG hwpath = new StringG(context, null, "");
					Iterator<String> g = gadgets.iterator();
					if (g.hasNext()) {
						String s = g.next();
						hwpath.append(s);
						hwpath.setCellValue(s);
					}
					while(g.hasNext()) {
						hwpath.addLineBreak();
						hwpath.append(g.next());
					}
					
					boolean supportsAvio = avioDevs.contains(adapterName);

					// Create the row values.
					Object[] rowData = new Object[NUM_COLS];
					col = -1;
					rowData[++col] = adapterName;
					rowData[++col] = getVSwitchesForAdapter(pman, adapterName);
					rowData[++col] = hwpath;
					rowData[++col] = getYesNo(supportsAvio);

					// Add the row to the adapter select table.
					table.addRow(rowData, adapterName);
				}
			}
		}
		// ctableRBGName must be set before getSetCreateJavascript() is called on the next line,
		// and before any name edit script is built, because SetCreateNotifier reads it.
		ctableRBGName = table.getTableRBGName();
		table.setOnclickJS(getSetCreateJavascript());
		table.setDefaultSortOrder(-1);
		
		// If this is the initial entry into the task, blank out cached table state.
		if(controller.isInitialEntry()){
			Gadget.clearStateFor(context, VS_ADAPTER_CT_NAME);
		}
		
		// Constrain the vertical size of the adapter selection table
		// by placing it within a scrollable region.
		
		ScrollableRegionG adapterScrollRegion = null;
		if(context.isBrowserMSIE()){
			adapterScrollRegion = new ScrollableRegionG(context, VS_ADAPTER_SR_NAME,
					table, VS_ADAPTER_SR_HEIGHT, "98%");
		}
		else{
			adapterScrollRegion = new ScrollableRegionG(context, VS_ADAPTER_SR_NAME,
					table, VS_ADAPTER_SR_HEIGHT, "100%");
		}

		adapterTableLayout = new LayoutG(context, VS_ADAPTER_LAYOUT_NAME, 1, false);
		adapterTableLayout.addTableAttr("cellpadding", "0");
		adapterTableLayout.addTableAttr("cellspacing", "0");
		adapterTableLayout.addTableAttr("width", "75%");
		adapterTableLayout.setCell(0, 0, adapterScrollRegion);
	}
	
	private class LanComparator implements Comparator<String> {
		
		public int compare(String o1, String o2) {
			// Orders adapters by the number left after removing "lan", so lan2 sorts before
			// lan10 rather than after it as plain string order would put it. Names without a
			// number sort after numbered ones; ties are ordered by name.
			int lan1 = lanNumber(o1);
			int lan2 = lanNumber(o2);
			if ( lan1 < lan2 ) {
				return -1;
			} else if ( lan1 > lan2 ) {
				return 1;
			}
			return o1.compareTo(o2);
		}

		private int lanNumber(String name) {
			try {
				return Integer.parseInt(name.replaceAll("lan", ""));
			} catch ( NumberFormatException nfe ) {
				// Suppress the error
				return Integer.MAX_VALUE;
			}
		}
		
	}
	
	/**
	 * Provide a check box for whether or not the VM should be started after
	 * the reboot which is necessitated by the creation of the VSwitch.
	 */
	protected void addStartCheckBox(int row){
		Context context = controller.getContext();
		
		LayoutG layout = new LayoutG(context, VS_START_LAYOUT_NAME, 2, true);
		layout.addTableAttr("cellpadding", "0");
		layout.addTableAttr("cellspacing", "0");
		
		String cbLabel = bundle.getString("CreateVswitch.VSStart.label");

		CheckBoxG cb = new CheckBoxG(context, VS_START_CB_NAME, cbLabel, true);
		// Checked by default, matching initializeInputFields(), so the boot preview appears along
		// with the rest on first display.
		cb.setSelected(true);
		
		// Show / hide the boot command preview with the check box.
		cb.addSelectNotifier(new ShowNotifier(VS_BOOT_CMD_VAL));
		cb.addDeselectNotifier(new HideNotifier(VS_BOOT_CMD_VAL));
		
		layout.setCell(0, 0, cb);
		
		// Add layout to this gadget.
		setCell(row, 0, layout);
	}
	
	/**
	 * Add a required field note to the given row in the table.
	 */
	protected void addRequiredNote(int row){
		StringG note = new StringG(getContext(), getName() + "_requiredNote" + Integer.toString(row),
				bundle.getString("RequiredFieldNote.str")
				);
		setCell(row, 0, note);
	}
	
	/**
	 * The following methods all retrieve the data that is currently specified in the fields.
	 * 
	 * Return the name of the VSwitch which will be created 
	 * by executing the command returned by VmCreateVswitchLayoutG.getCreateCommandString()
	 */
	public static String getVsName(Context context) {
		String fldName = VS_NAME_TE_NAME;
		return TextEditG.get(context, fldName);
	}
	
	/**
	 * Setter for the VS_NAME_INVALID flag in the context.
	 * @param context
	 * @param invalid - Boolean indicating if the text name is invalid, so that the name edit is flagged as invalid
	 */
	public static void setVsNameInvalid(Context context, boolean invalid){
		context.setProperty(VS_NAME_INVALID, Boolean.toString(invalid));
	}
	
	/**
	 * Return the type of the VSwitch which will be created
	 * by executing the command returned by VmCreateVswitchLayoutG.getCreateCommandString()
	 * Return value will be one of the constant values: shareable, dedicated
	 */
	public static String getVsType(Context context) {
		String fldName = VS_TYPE_SB_NAME;
		return SelectG.get(context, fldName);
	}
	
	/**
	 * Return the name of the LAN device which will be used by the VSwitch which will be created
	 * by executing the command returned by VmCreateVswitchLayoutG.getCreateCommandString()
	 * Returns a blank string if no LAN device is selected.
	 */
	public static String getVsLan(Context context) {
		String fldName = VS_ADAPTER_CT_NAME;
		
		// Get the currently selected radio button LAN.
		Collection retCol = ColumnTableG.getSelection(context,fldName);
		// Returns "" when no radio button is selected; otherwise returns the first selected value.
		Iterator iter = retCol.iterator();
		if (iter.hasNext()) {
			return (String)iter.next();
		}
		return "";
	}
	
	/**
	 * Return a boolean value indicating whether the execution of the 
	 * command returned by VmCreateVswitchLayoutG.getBootCommandString()
	 * is to be combined with the execution of the command returned by
	 * VmCreateVswitchLayoutG.getCreateCommandString() 
	 */
	public static boolean getVsStart(Context context) {
		String fldName = VS_START_CB_NAME;
		return CheckBoxG.isSelected(context, fldName);
	}
	
	
	/**
	 * Return a string containing the syntax of the command (as it will be 
	 * executed, with no answer file modifiers) which will create the VSwitch.
	 */
	public static String getCreateCommandString(Context context) {
		// Uses the same bundle as the layout, so the local label compared here is the one shown in
		// the table.
		ResourceBundle rb = context.getBundle(BUNDLE);
		StringBuffer buffer = new StringBuffer();
		buffer.append(new VmNetTask().getPreviewCommand());
		buffer.append(" -c");
		buffer.append(" -S ");
		buffer.append(getVsName(context));
		String lan = getVsLan(context);
		// Same rule as the preview script: the local row adds no "-n"; otherwise lan2 becomes "-n
		// 2".
		if (!lan.equals(rb.getString("CreateVswitch.VSAdapters.local"))) {
			buffer.append(" -n ");
			buffer.append(lan.replaceFirst("lan", ""));
		}
		return buffer.toString();
	}
	
	/**
	 * Return a string containing the syntax of the command (as it will
	 * be executed, with no answer file modifiers) which will dedicate
	 * the VSwitch.
	 * 
	 * This string does not create the VSwitch; it is only meant to be used
	 * together with the create command.
	 */
	public static String getDedicateCommandString(Context context) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(new VmDevMgmtTask().getPreviewCommand());
		buffer.append(" -m");
		buffer.append(" gdev:");
		buffer.append(getVsName(context));
		buffer.append(":attr:SHARE=NO");
		return buffer.toString();
	}

	/**
	 * Return a string containing the syntax of the command (as it will
	 * be executed, with no answer file modifiers) which will be used to
	 * boot the VSwitch.
	 * 
	 * Whether we use this string depends on the state of the "after reboot"
	 * checkbox.
	 */
	public static String getBootCommandString(Context context) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(new VmNetTask().getPreviewCommand());
		buffer.append(" -b");
		buffer.append(" -S ");
		buffer.append(getVsName(context));
		return buffer.toString();
	}
}
