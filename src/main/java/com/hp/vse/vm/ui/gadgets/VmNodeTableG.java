package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.IconG;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.SpacerG;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vcm.ui.gadgets.CpuMeterG;
import com.hp.vse.vcm.ui.gadgets.DiskMeterG;
import com.hp.vse.vcm.ui.gadgets.NetworkMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actionviews.ViewGuestActionView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * VM nodes table - checkbox, name, status, os type, utilization meters,
 * number of vcpus, entitlement or gWLM policy and phys utilization.
 */
public class VmNodeTableG extends ColumnTableG {
    /**
     * The path where all of the VM related elements are retrieved
     */
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    private ResourceBundle bundle;

    /**
     * string used to construct the id for the OS icon representing the
     * OS status
     */
    public static final String OS_ICON_NAME_BASE = "vm_table_osstatus_";

    /**
     * Constant for number of columns in the table
     */
    private static final int NUM_COLS = 11;

    /** VM host passed to the guest view links */
    private String myVmHost = null;

    /** Selected VM host containing the VM nodes for the gWLM policy GUI
     */
    private PmanViewNode myPman = null;

    /**
     * Constructor.
     *
     * @param context gadget context
     * @param vmViewNodes VM nodes
     * @param vmHostName the VM host the selected resource group is running on
     * @param pman the VM host node, used for the gWLM policy column
     */
    public VmNodeTableG(Context context, Collection<VmViewNode> vmViewNodes,
                        String vmHostName, PmanViewNode pman) {
        // NUM_COLS must equal both the heading count in setVmTableHeadings and the value count in
        // addVmTableRow, which is 11 each.
        super(context, "vm_node_table", NUM_COLS);
        bundle = context.getBundle(BUNDLE);
        myVmHost = vmHostName;
	myPman = pman;

        // allow for checkbox selection of table rows
        setCheckboxes(true);
        setModifySelection(true);

        setVmTableHeadings();

        // Row numbers start at 1 and are used here only to build gadget names; the first node gets
        // the prefix "vm_table_r1".
        int row = 1;
        for (VmViewNode vmNode : vmViewNodes) {
            addVmTableRow(vmNode, row++);
        }
    }

    /**
     * Set the table column headings.
     */
    private void setVmTableHeadings() {
        ArrayList<String> headings = new ArrayList<String>(NUM_COLS);
        headings.add(bundle.getString("VmName.ColHdr"));
        headings.add(bundle.getString("VmStatus.ColHdr"));
        headings.add(bundle.getString("OsStatus.ColHdr"));
        headings.add(bundle.getString("OsType.ColHdr"));
        headings.add(bundle.getString("VirtCpuUtil.ColHdr"));
        headings.add(bundle.getString("MemUtil.ColHdr"));
        headings.add(bundle.getString("StgUtil.ColHdr"));
        headings.add(bundle.getString("LanUtil.ColHdr"));
        headings.add(bundle.getString("VirtCpuCount.ColHdr"));
        // The tenth column is either gWLM policy or entitlement. addVmTableRow makes the same
        // showGWLM test, so headings and cells stay aligned.
        if (showGWLM(myPman)) {
            headings.add(bundle.getString("gWLMPolicy.ColHdr"));
        } else {
            headings.add(bundle.getString("VirtCpuEntitle.ColHdr"));
        }
        headings.add(bundle.getString("PhysCpuUtil.ColHdr"));
        setTableHeaders(headings.toArray(new String[headings.size()]));
    }

    /**
     * Add a VM node to the table
     *
     * @param node the VM node data
     * @param row the row to add the VM node data to
     */
    private void addVmTableRow(VmViewNode node, int row) {
        Context context = getContext();
        ArrayList<Object> values = new ArrayList<Object>(NUM_COLS);

        // prefix for the gadget names of this row
        String gnameBase = "vm_table_r" + row;

        // create joined gadget to store icons for SG and migration warnings
        // as well as the name of the guest itself
        StringG columnName =
                new StringG(context, "strIcons_" + node.getName(), "");

        // test for service guard package, append icon if flagged
        if (node.isServiceGuarded() == 1 &&
                !node.getServiceGuardPackage().equalsIgnoreCase("")) {
            // The SG icon needs isServiceGuarded() to return exactly 1 and a non-empty package
            // name. A null package name would throw here.
            StringBuilder sgBuilder = new StringBuilder("sgIcon_");
            sgBuilder.append(node.getGuestName());
            VmIconG sgIcon = new VmIconG(context, sgBuilder.toString(),
                    VmIconG.Type.SG);
            columnName.append(sgIcon);
            columnName.append(new SpacerG(context,
                    "spacer_sg" + node.getName(), 1, 4));
        }
        if (node.hasLastMigrationErrors()) {
            StringBuilder warnBuilder = new StringBuilder("warningIcon_");
            warnBuilder.append(node.getGuestName());
            StatusIconG warningIcon = new StatusIconG(context,
                    warnBuilder.toString(), StatusIconG.StatusType.MINOR,
                    bundle.getString("warning.migration.error.label"));
            columnName.append(warningIcon);
            columnName.append(new SpacerG(context,
                    "spacer_warn" + node.getName(), 1, 4));
        }

        // link to the guest view, followed by the VM FQDN
        String nodeName = node.getName();
        LinkG nameURL = new LinkG(context,
                gnameBase+"_vm_name_link",
                new ViewGuestActionView(context, myVmHost,
                        node.getGuestName(), nodeName));
        final StringG nodeValue =
                new StringG(context, gnameBase+"_vm_name_cell", nameURL);
        nodeValue.addLineBreak();
        // The FQDN goes on a second line in parentheses under the name link.
        final String nodeFQDN = '(' + node.getVmFQDN() + ')';
        nodeValue.append(nodeFQDN);
        // The cell value is the plain guest name, not the displayed link and FQDN text.
        nodeValue.setCellValue(node.getGuestName());

        columnName.append(nodeValue);

        // add guest name + icons gadget to values:
        values.add(columnName);

        // add vm status, providing additional information if remotely started
        if (node.isStartedRemotely()) {
            // distinguish remote labels and assemble the StringG
            Object[] args = new Object[]{node.getHWStatusString(),
                    node.getActiveVmHost()};
            // {0} is the hardware status and {1} is the host the guest is active on.
            String status =
                    MessageFormat.format(bundle.getString("RemoteStatus.fmt"),
                    args);
            StatusIconG vmStatusIcon = new StatusIconG(context,
                    gnameBase+"_vmstatus", node.getHWStatusIconName(), status);
            vmStatusIcon.setAlignText(Gadget.Alignment.TOP);

            VmIconG remoteIcon = new VmIconG(context, gnameBase+"_remote",
                    VmIconG.Type.REMOTE, status);
            remoteIcon.setAlignText(Gadget.Alignment.TOP);

            // put it all together
            StringG statusGadget = new StringG(context,
                    gnameBase+"_status", vmStatusIcon);
            statusGadget.addLineBreak();
            statusGadget.append(remoteIcon);
            // A remotely started guest gets the formatted remote text as its cell value. A local
            // guest gets the raw status string.
            statusGadget.setCellValue(status);
            values.add(statusGadget);

        } else {
            // standard message for guest running on current host
            String status = node.getHWStatusString();
            StatusIconG vmStatusIcon = new StatusIconG(context,
                    gnameBase+"_vmstatus", node.getHWStatusIconName(), status);
            vmStatusIcon.setAlignText(Gadget.Alignment.TOP);
            vmStatusIcon.setCellValue(status);
            values.add(vmStatusIcon);
        }

        // then create a guest status icon:
        int myStatus = node.getOSState(false);

        String guestName = node.getGuestName();
        // fall back to the row number when the guest name is unknown
            VmIconG osStatusIcon = new VmIconG(context,
                    OS_ICON_NAME_BASE +
                            (guestName.equals("?") ?
                                   Integer.toString(row) : guestName),
                    node.convertOSStatusToIcon(myStatus),
                    node.convertOSStatusToString(myStatus));
            osStatusIcon.setAlignText(Gadget.Alignment.TOP);
            // The cell value is the numeric OS state as a string, not the display text.
            osStatusIcon.setCellValue(Integer.toString(myStatus));
            values.add(osStatusIcon);

        String osTypeImageKey = null;

        // get the OS data for the guest: a combination of a logo icon
        // (based on OS family) and a string (consisting of OS
        // name and version):
        VmViewNode.OsData osData = node.getOsData();
        // Built before the family check because both branches display it.
        String osString = osData.getName() + ' ' +  osData.getVersion();
        // Use the isFoo() methods to pick the OS family
        if (osData.isHpux()) {
            osTypeImageKey = "Hpux";
        } else if (osData.isLinux()) {
            osTypeImageKey = "Linux";
        } else if (osData.isWindows()) {
            osTypeImageKey = "Windows";
        } else if (osData.isOpenVMS()) {
            osTypeImageKey = "OpenVMS";
        }

        StringG osGadget = null;

        if (osTypeImageKey != null) {
            String keyBase = "OsType." + osTypeImageKey
                             + ".image";
            String osTypeImage = bundle.getString(keyBase);
            // Bundle keys are needed only for the four known families. A non-numeric height or
            // width throws NumberFormatException.
            int osTypeIconHeight =
                    Integer.parseInt(bundle.getString(keyBase + ".height"));
            int osTypeIconWidth =
                    Integer.parseInt(bundle.getString(keyBase + ".width"));

            IconG osTypeIcon = new IconG(context,
                    gnameBase+"_os_type",
						 IconG.getImagePath(context, osTypeImage),
                    osTypeIconHeight, osTypeIconWidth, osData.getDescription());
            osGadget = new StringG(context, gnameBase+"_os",
                    osTypeIcon);
            osGadget.addLineBreak();
            osGadget.append(osString);
        } else {
            osGadget = new StringG(context,
                    gnameBase+"_os", osString);
        }
        // The cell value is null when the OS family is not recognized.
        osGadget.setCellValue(osTypeImageKey);
        values.add(osGadget);

        final VsWorkload workload = node.getWorkload();

        final int meterWidth =
                Integer.parseInt(bundle.getString("VMsTab.UtilizationMeter.width"));
        final int meterHeight =
                Integer.parseInt(bundle.getString("VMsTab.UtilizationMeter.height"));
        final boolean link =  context.isSimPresent();
        final boolean started = node.isStarted(false);
        // Meters are active only for a started guest whose OS state is not 4, the value this code
        // treats as EFI.
        final boolean inEFI = (node.getOSState(false) == 4);

        // CPU UTILIZATION METER
        final UtilizationMeterG cpuUtil =
                new CpuMeterG(context,
                          workload,
                          meterWidth, meterHeight,
                          false, true, link, 0, started && !inEFI, true);

        // Memory Util.
        final UtilizationMeterG memUtil =
            new VmMemoryMeterG(context,
                               workload,
                               meterWidth, meterHeight,
                               false, true, link, 0, started && !inEFI);

        // LAN Util.
        final UtilizationMeterG lanUtil =
            new NetworkMeterG(context,
                               workload,
                               meterWidth, meterHeight,
                               false, true, link, 0, started && !inEFI, true);

        // DISK Util.
        final UtilizationMeterG diskUtil =
            new DiskMeterG(context,
                               workload,
                               meterWidth, meterHeight,
                               false, true, link, 0, started && !inEFI, true);

        // ADD CPU Count, Entitlement & host CPU Utilization

        // Virtual CPU count
        int vCPUs = node.getCpuCount();

	// History links for all these ...
	final Object cpuValue;
	final Object memValue;
	final Object lanValue;
	final Object diskValue;
        // History links wrap the meters only when isSimPresent is true, the same flag passed to
        // each meter as link.
        if (link) {
            cpuValue = cpuUtil.wrapInHistoryLink(false);
            memValue = memUtil.wrapInHistoryLink(false);
            lanValue = lanUtil.wrapInHistoryLink(false);
            diskValue = diskUtil.wrapInHistoryLink(false);
	} else {
            cpuValue = cpuUtil;
            memValue = memUtil;
            lanValue = lanUtil;
            diskValue = diskUtil;
	}
        // Order is CPU, memory, disk, LAN, matching the headings VirtCpu, Mem, Stg, Lan. This
        // differs from the declaration order above.
        values.add(cpuValue);
        values.add(memValue);
        values.add(diskValue);
        values.add(lanValue);                                                     
        values.add(Integer.toString(vCPUs));

        if (showGWLM(myPman)) {
            VmGwlmPolicyG pc = new VmGwlmPolicyG(context,
                                                 gnameBase + "gWLMPolicy",
			                         node, 
                                                 myPman);
            values.add(pc);
        } else {
	    StringG entG = new StringG(context, gnameBase+"_ent", 
        	                        node.getDisplayEntitlement());
	    // The cell shows the display entitlement text but carries the MHz figure as a Float.
	    entG.setCellValue(new Float(node.getCpuEntitlementInMHz()));
	    values.add(entG);
        }

	// Unlike the other meters, this one tests isStarted(true). The cast truncates the host CPU
	// usage, so 37.9 becomes 37.
	UtilizationMeterG pcpuUtil =
	    new VmPhysicalCPUMeterG(context,
				    workload,
				    meterWidth, meterHeight,
				    false, true, false,
				    node.isStarted(true) && !inEFI,
				    (int)node.getPmanCPUUsage());
	values.add(pcpuUtil);

        // The types are copied into a new list, so the add and remove below leave the container's
        // own collection unchanged.
        ArrayList<VsContainer_t> types =
                new ArrayList<VsContainer_t>(node.getContainer().getTypes());
        // The row's SRD type follows isSRDMember rather than the container's type list, adding or
        // removing SRDCONTAINER as needed.
        boolean alreadySRDMember = types.contains(VsContainer_t.SRDCONTAINER);
        if (node.isSRDMember()) {
            if (!alreadySRDMember) {
                types.add(VsContainer_t.SRDCONTAINER);
            }
        } else {
            if (alreadySRDMember) {
                types.remove(VsContainer_t.SRDCONTAINER);
            }
        }
        // add the row to the table with the modified types
        String guid = node.getContainer().getGUID();
        // The row carries the cell values, node name, container GUID, adjusted types and guest
        // name.
        addRow(values.toArray(new Object[values.size()]), nodeName, guid,
                types, node.getGuestName());
    }

    /**
     * Checks if there is a VM manager running.
     * Returns true if there is a manager, else false.
     *
     * @param pman  a PmanViewNode that represents the conscontainer
     * @return boolean
     */
    public static boolean showGWLM(PmanViewNode pman) {

        // without a pman or an external manager,
        // don't show the gWLM policy column
        if (pman == null || !pman.hasExternalManager()) {
            return false;
	} 
	
	return true;
	
    }

}
