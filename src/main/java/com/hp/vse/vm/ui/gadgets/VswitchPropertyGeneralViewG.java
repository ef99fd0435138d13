/*
 * Builds the General tab for the selected vswitch: a detail table of name, status, type, backing
 * device, AVIO support and the guests using it, with a nested port table. createContents finds the
 * vswitch through the controller's host node and returns a NoData message when there is no
 * selection or no match. It then fills two initially empty StringG gadgets with guest links, split
 * into started and stopped. The port table re-scans every guest's network devices for each port to
 * list which guests use it. All helpers read the bundle that createContents loads first.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.exception.VsException;
import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.VswitchPropertyViewController;
import com.hp.vse.vm.ui.actionviews.ViewGuestActionView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A class to display the General tab of the Vswitch property page.
 * 
 */
public class VswitchPropertyGeneralViewG extends BPViewBaseG {

    private static final String BUNDLE = 
        "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    /**
     * Assigned at the start of createContents; the private helpers rely on it already being
     * loaded.
     */
    private ResourceBundle bundle;
    private final VswitchPropertyViewController controller;

    /**
     * Constructor
     * 
     * @param controller The controller to use with this view
     * @param firstTimeIn First time in for the general tab of vswitch page
     */
    public VswitchPropertyGeneralViewG(VswitchPropertyViewController controller,
        boolean firstTimeIn) {
        super("vsw_prop_general_view", controller, firstTimeIn);
        this.controller = controller;
    }

    @Override
    protected Gadget createContents() {
        Context context = getContext();
        bundle = context.getBundle(BUNDLE);
        String vswName = controller.getSelectedVswitch();
        VsVmSwitch vswitch = null;

        // A null selection or a missing host node both leave vswitch null and lead to the NoData
        // message.
        if (vswName != null) {
            PmanViewNode pman = controller.getPmanContainerViewNode();
            if (pman != null) {
                vswitch = pman.getVSwitch(vswName);
            }
        }
        if (vswitch == null) {
            return new StringG(context, getName() + "_novsw",
                getResourceString("NoData.message"));
        }
        DetailTableG infoTable =
            new DetailTableG(context, getName() + "_infotable", 2);
        String caption = bundle.getString("VswitchConfigInfo.label");
        infoTable.setCaption(caption);
        infoTable.addRow(bundle.getString("VswitchName.label"),
            vswitch.getElementName());
        // Only the first operational status value drives both the icon and its text.
        StatusIconG.StatusType type =
            NetworkViewG.getVswitchStatusIcon(vswitch.getOperationalStatus()[0]);
        String stat =
            NetworkViewG.getVSwitchStatusString(context,
                vswitch.getOperationalStatus()[0]);
        // The status cell is the icon followed by a space and the same status text.
        StatusIconG icon = new StatusIconG(context, getName() + "_statusIcon",
            type, stat);
        icon.setAlignText(Gadget.Alignment.TOP);
        StringG status = new StringG(context, getName() + "_status", icon);
        status.append(" " + stat);
        infoTable.addRow(bundle.getString("VswitchStatus.label"), status);
        int mode = vswitch.getMode();
        infoTable.addRow(bundle.getString("VswitchType.label"),
            NetworkViewG.getVSwitchTypeString(context, mode));
        String backing = vswitch.getHostResource();
        if (backing.length() == 0) {
            backing = bundle.getString("None.str");
        }
        infoTable.addRow(bundle.getString("VswitchBacking.label"),
            backing);
        
        PmanViewNode pman = controller.getPmanContainerViewNode();
        Set avioDevs = pman.getHostAvioLanDevices();
        // The AVIO answer is Yes only when the host's AVIO LAN device set contains the backing
        // string shown in the row above.
        boolean supportsAvio = avioDevs.contains(backing);
        String supportStr = bundle.getString(supportsAvio ? "Yes.str" : "No.str");
        infoTable.addRow(bundle.getString("VswitchSupportsAvio.label"),
            supportStr);
        
        // Unnamed and empty on purpose; getGuestsUsingVswitch appends the link lists into these
        // two gadgets.
        StringG startedVms = new StringG(context, null, "");
        StringG stoppedVms = new StringG(context, null, "");
        getGuestsUsingVswitch(vswitch, startedVms, stoppedVms);
        infoTable.addRow(bundle.getString("VswitchActiveUseBy.label"),
            startedVms);
        infoTable.addRow(bundle.getString("VswitchConfigUseBy.label"),
            stoppedVms);

        DetailTableG portTable =
            new DetailTableG(context, getName() + "_portinfo", 2);
        caption = bundle.getString("VswitchPortTable.label");
        portTable.setCaption(caption);
        portTable.addRow("", getPortTable(vswitch));
        infoTable.add(portTable);
        return infoTable;
    }
    
    /*
     * Find the guests using the selected vswitch, split into started
     * and stopped guests.
     */
    private void getGuestsUsingVswitch (VsVmSwitch vswitch, StringG startedVms,
        StringG stoppedVms) {
        Context context = getContext();
        String[] guests = vswitch.getUniqueGuestNames();
        List startedLinks = new ArrayList(guests.length);
        List stoppedLinks = new ArrayList(guests.length);
        for (int i = 0; i < guests.length; i++) {
            VmViewNode vm = controller.getVmViewNodeByName(guests[i]);
            // Guests without a view node are skipped.
            if (vm != null) {
                // The link name uses the guest's index in the vswitch list, so names stay unique
                // even when skipped guests leave gaps.
                LinkG vmlink = new LinkG(context, getName() + "_vm_link_" +
                    Integer.toString(i), new ViewGuestActionView(context,
                    vm.getPmanViewNode().getName(), vm.getGuestName(),
                    vm.getName()));
                // Each linked guest lands in exactly one of the two lists, depending on
                // isStarted(true).
                if (vm.isStarted(true)) {
                    startedLinks.add(vmlink);
                } else {
                    stoppedLinks.add(vmlink);
                }
            }
        }
        makeGuestList (startedLinks, startedVms);
        makeGuestList(stoppedLinks, stoppedVms);
    }

    /*
     * Build the VM name list displayed for each column of the general 
     * tab where vswitches are used, both running and configured.
     */
    private void makeGuestList(List list, StringG result) {
        // Checked only when assertions are enabled; an empty list writes the None text instead of
        // links.
        assert( result != null) : "Cannot append to a null StringG";
        if (list.isEmpty()) {
            result.append(bundle.getString("None.str"));
        } else {
            for  (Iterator iter = list.iterator(); iter.hasNext(); ) {
                result.append((LinkG)iter.next());
                if (iter.hasNext()) {
                    // A separator goes only between links, so for three links the output is link,
                    // link, link with no trailing comma.
                    result.append(", ");
                }
            }
        }
    }

    /*
     * Build the port table.  The table provides a row for each configured
     * port on this vswitch.   Table columns are port number, VLAN association
     * (none or ID) and a list of the configured VMs using this vswitch.
     */
    private Gadget getPortTable(VsVmSwitch vswitch) {

        final int NUMCOLS = 3;
        String[] headers = new String[NUMCOLS];
        Context context = getContext();
        ColumnTableG portTable =
            new ColumnTableG(context, getName() + "_port_table", NUMCOLS);

        int col = 0;
        headers[col++] = bundle.getString("VswitchPortTable.port.label");
        headers[col++] = bundle.getString("VswitchPortTable.vlan.label");
        headers[col++] = bundle.getString("VswitchPortTable.assignedTo.label");
        portTable.setTableHeaders(headers);
        portTable.setColumnWidth(0, "100");
        portTable.setColumnWidth(1, "100");
        portTable.setColumnWidth(2, "300");

        // The next three arrays have indexes that should match
        int[] ports = null;
        boolean[] hasVlan = null;
        int[] vlans = null;
        // Any VsException from the three getters ends the table and shows None instead of partial
        // port data.
        try {
            ports = vswitch.getPortIDs();
            hasVlan = vswitch.getHasVirtualLAN();
            vlans = vswitch.getVirtualLANIDs();
            // These length checks run only with assertions enabled; the loop below indexes all
            // three arrays by the same i.
            assert (ports.length == hasVlan.length) : 
                "Number of vswitch ports does not match number of hasVLAN " +
                    "indicators";
            assert (ports.length == vlans.length) : "Number of vswitch ports " +
                "does not match number of VLAN entries";

        } catch (VsException x) {
            return new StringG(context, getName() + "no_ports",
                bundle.getString("None.str"));
        }
        // A vswitch with no ports shows the same None text as a read failure.
        if (ports.length == 0) {
            return new StringG(context, getName() + "no_ports",
                bundle.getString("None.str"));
        }
        NumberFormat numFormat = NumberFormat.getIntegerInstance();

        for (int i = 0; i < ports.length; i++) {
            Object[] data = new Object[NUMCOLS];
            col = 0;
            StringG portG =
                new StringG(context, "port_" + ports[i], Integer.toString(
                    ports[i]));
            // The shared formatter's minimum digits are reset before each use, because the VLAN
            // branch changes them to 4; port 7 gets the cell value 007, while the displayed text
            // stays 7.
            numFormat.setMinimumIntegerDigits(3);
            portG.setCellValue(numFormat.format(ports[i]));
            data[col++] = portG;
            
            StringG vlanG;
            if (hasVlan[i]) {
                vlanG =
                    new StringG(context, "vlan_for_port_" + ports[i],
                        Integer.toString(vlans[i]));
                numFormat.setMinimumIntegerDigits(4);
                // VLAN 12 gets the cell value 0012; ports with no VLAN get the cell value 0 and
                // the None text.
                vlanG.setCellValue(numFormat.format(vlans[i]));
            } else {
                vlanG =
                    new StringG(context, "vlan_for_port_" + ports[i],
                        bundle.getString("None.str"));
                vlanG.setCellValue("0");
            }
            data[col++] = vlanG;
            
            // Called once per port, so the work grows with ports times guests times each guest's
            // network devices.
            List vms = getVmsConfiguredForPort(vswitch, ports[i]);
            if (vms.size() > 0) {
                StringBuffer portVms = new StringBuffer();
                for (Iterator iter = vms.iterator(); iter.hasNext();) {
                    String vm = (String)iter.next();
                    if (portVms.length() > 0) {
                        portVms.append(", ");
                    }
                    portVms.append(vm);
                }
                data[col++] = portVms.toString();
            } else {
                data[col++] = bundle.getString("None.str");
            }
            portTable.addRow(data);
        }
        return portTable;
    }
    
    /*
     * Find the VMs using the selected vswitch port.  Names of all vms
     * in any state are returned.
     */
    public List getVmsConfiguredForPort(VsVmSwitch vswitch, int port) {
        // Returns guest names, in vswitch order, for every device that is backed by this vswitch's
        // element name and uses the given port ID, whatever the guest's state.
        List vms = new ArrayList(0);
        String[] guests = vswitch.getUniqueGuestNames();
        for (int i = 0; i < guests.length; i++) {
            VmViewNode vm = controller.getVmViewNodeByName(guests[i]);
            if (vm != null) {
                List nics = vm.getNetworkDevices();
                for (Iterator iter = nics.iterator(); iter.hasNext();) {
                    VsVmIODevice dev = (VsVmIODevice) iter.next();
                    try {
                        // A device whose host resource or port lookup throws VsException is
                        // skipped, and the scan moves on to the next device.
                        if (dev.getHostResource().equals(vswitch.getElementName())) {
                            if (port == dev.getPortID()) {
                                vms.add(guests[i]);
                            }
                        }
                    } catch (VsException x) {
                    }
                }
            }
        }
        return vms;
    }
}
