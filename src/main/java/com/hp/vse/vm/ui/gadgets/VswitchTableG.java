package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.actionviews.ViewVswitchActionView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Creates a table of Vswitches
 *
 */
public class VswitchTableG extends ColumnTableG {
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    private ResourceBundle bundle = null;

    /**
     * Number of columns. The heading array and each row's data array are sized by it and filled in
     * the same five-column order, so adding a column means changing both builders.
     */
    private static final int NUM_COLS = 5;

	//the node for this pman, set in the constructor. can be null
    private PmanViewNode myPman = null;
    private Set avioDevs;

    private VmViewController controller;
	private boolean includeLinks;

	public static final String VSWITCH_TYPE = "VSWITCH";

	public static final int NO_SELECTORS = 0;
	public static final int RADIO_BUTTONS = 1;
	public static final int CHECK_BOXES = 2;

    /**
     * Constructor
     * @param context       the gadget context
     * @param controller    the master controller
     * @param selectors     CHECK_BOXES or RADIO_BUTTONS to include selectors, NO_SELECTORS for none
     * @param modifySelection true if selections for this table need to persist modifications to the set
     * @param includeLinks true if the name of Vswitches should be links to the viewVswitch action view
     */
    public VswitchTableG(Context context, VmViewController controller,
			int selectors, boolean modifySelection, boolean includeLinks) {
        super(context, "vm_vswitch_table", NUM_COLS);

        bundle = context.getBundle(BUNDLE);
        this.controller=controller;
        myPman=controller.getPmanContainerViewNode();
		this.includeLinks = includeLinks;

		// Any other value, including NO_SELECTORS, leaves the table without selectors.
		if (CHECK_BOXES == selectors)
			setCheckboxes(true);
		else if (RADIO_BUTTONS == selectors)
			setRadioButtons(true);

		setModifySelection(modifySelection);

        buildVswitchTableHeadings();

        // Without a pman node the table keeps only its headings. avioDevs stays null, but no row
        // reads it.
        if (myPman == null)
            return;

		// add a row for each vswitch in the table
		List vswitches = myPman.getVSwitches();
		avioDevs = myPman.getHostAvioLanDevices();
		// Each row number goes into that row's gadget names, so the numbers must differ from row
		// to row.
		int row = 1; // header starts at row 0, so first row starts at 1
		for (Iterator vswitchIter = vswitches.iterator(); vswitchIter.hasNext(); ) {
			VsVmSwitch vswitch = (VsVmSwitch)vswitchIter.next();
			addVswitchTableRow(vswitch, row++);
		}
    }

    private void buildVswitchTableHeadings() {
        String [] headers = new String[NUM_COLS];

        int col = 0;
        headers[col++] = bundle.getString("VSwitchName.column.label");
        headers[col++] = bundle.getString("VSwitchStatus.column.label");
        headers[col++] = bundle.getString("VSwitchType.column.label");
        headers[col++] = bundle.getString("VswitchAvio.column.label");
        headers[col++] = bundle.getString("UsedBy.column.label");

        setTableHeaders(headers);
    }

	private void addVswitchTableRow(VsVmSwitch vswitch, int row) {
        Context context = getContext();

		Object[] data = new Object[NUM_COLS];
		int col = 0;

        // Gadget names are the table name, the row and a suffix, e.g. row 3 gives names ending
        // "_3_vswitch" and "_3_status".
        String gnameBase = getName() + "_" + row;
		String vswitchName = vswitch.getElementName();

        // name
		StringG vswitchG;
		if (includeLinks) {
			LinkG nameURL = new LinkG(context, 
									  gnameBase + "_vswitchLink",
					                  new ViewVswitchActionView(context, myPman.getName(), vswitchName));
			vswitchG = new StringG(context, gnameBase + "_vswitch", nameURL);
		} else {		
			vswitchG = new StringG(context, gnameBase + "_vswitch", vswitchName);
		}
        // The cell value is the plain vswitch name whether the cell shows a link or text.
        vswitchG.setCellValue(vswitchName);
		data[col++] = vswitchG;
		
        // status
        StatusIconG.StatusType statusIconType = NetworkViewG.getVswitchStatusIcon(vswitch.getOperationalStatus()[0]);
        String statusStr = NetworkViewG.getVSwitchStatusString(context, vswitch.getOperationalStatus()[0]);
        StatusIconG icon = new StatusIconG(context, gnameBase + "_statusIcon", statusIconType, statusStr);
        StringG status = new StringG(context, gnameBase + "_status", icon);

        status.append(" " + statusStr);
        status.setCellValue(statusStr);
        data[col++] = status;
        
        // type
        int mode = vswitch.getMode();
        String modeStr = NetworkViewG.getVSwitchTypeString(context, mode);
        data[col++] = modeStr;

        // avio or no avio
        String ppaName = vswitch.getHostResource();
        // AVIO support means the vswitch's host resource is in the host's AVIO LAN device set.
        boolean supportsAvio = avioDevs.contains(ppaName);

        String supportStr = bundle.getString(supportsAvio?"Yes.str":"No.str");
        data[col++] = supportStr;

        // used by
        String[] vms = vswitch.getUniqueGuestNames();
        ArrayList vmList = new ArrayList();
        // Guests the controller has no view node for are left out of the "used by" list.
        for(int i=0; i<vms.length; i++)
            if (controller.getVmViewNodeByName(vms[i])!=null)
                vmList.add(vms[i]);

        StringG usedBy = new VmShortListStringG(getContext(), gnameBase + "_usedBy", vmList);
		data[col++] = usedBy;
        
        //add the row to the table. Row selection will be on the name of the vswitch
        ArrayList types = new ArrayList(1);
        types.add(VSWITCH_TYPE);
		
		// The vswitch name is both the row key and the selection value. The row is tagged
		// VSWITCH_TYPE.
		addRow(data, vswitchName, null, types, vswitchName);

	}
}
// vim: expandtab:tw=100
