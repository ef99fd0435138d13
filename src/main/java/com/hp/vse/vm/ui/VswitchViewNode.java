package com.hp.vse.vm.ui;

import com.hp.vse.exception.VsException;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * Node class for representing virtual switch data for the virtual network
 * devices tab. Instances of this class provide access to the VLAN of a port
 * and to the guests configured for a port.
 */
public class VswitchViewNode {

    /** VLAN id returned if the port has no VLAN */
    public static final int NO_VLAN_ID = -1;
    public static final int NO_PORT_ID = -1;

    ////////////////////////////////////////////////////////////////////////

    private VsVmSwitch vswitch;

    ////////////////////////////////////////////////////////////////////////

    /**
     * @param vswitch the data model object for this node.
     */
    public VswitchViewNode(VsVmSwitch vswitch) {
        assert vswitch != null;
        this.vswitch = vswitch;
    }

    /**
     * @return the name of this switch.
     */
    public String getName() { return vswitch.getElementName(); }

    /**
     * @return true if the switch is started, false if it is otherwise.
     */
    public boolean isStarted() {
        // Only the first operational status value is read, so the array must hold at least one
        // element.
        int status =  vswitch.getOperationalStatus()[0];
        // operational status 2 means the switch is started
        return (status == 2);
    }

    /**
     * Returns the VLAN to which a port is assigned.
     *
     * @param portID the port ID to look up in the VsVmSwitch.
     * @return the VLAN id of the port or NO_VLAN_ID if none, per the model.
     */
    public int getVlanID(int portID) {
        try {
            int[] portIDs = vswitch.getPortIDs();
            boolean[] hasVlan = vswitch.getHasVirtualLAN();
            int[] vlanID = vswitch.getVirtualLANIDs();
            // Port IDs, VLAN flags and VLAN IDs are parallel arrays by index. The first matching
            // port decides, and an unknown port or a model error gives NO_VLAN_ID.
            for (int i = 0; i < portIDs.length; i++) {
                if (portIDs[i] == portID) {
                    if (hasVlan[i]) {
                        return vlanID[i];
                    } else {
                        return NO_VLAN_ID;
                    }
                }
            }
        } catch (VsException e) {
            // fall through return NO_VLAN_ID below
        }
        return NO_VLAN_ID;
    }

    /**
     * Returns the name of guest VMs to which the port is assigned.
     *
     * @param port the port ID to look up in the VsVmSwitch.
     * @return list of guest VMs to which the port is assigned, an empty list
     * if the port is not assigned to any guest, per the model.
     */
    public ArrayList<String> getVmsConfiguredForPort(VmViewController controller, int port) {
        // Guests unknown to the controller and NICs whose lookup throws are skipped. A guest is
        // added once per NIC that matches both this switch's name and the port.
        ArrayList<String> names = new ArrayList<String>(0);
        String[] guests = vswitch.getUniqueGuestNames();
        for (int i = 0; i < guests.length; i++) {
            VmViewNode vm = controller.getVmViewNodeByName(guests[i]);
            if (vm == null) {
                continue;
            }
            List<VsVmIODevice> nics = vm.getNetworkDevices();
            for (VsVmIODevice dev : nics) {
                try {
                    if (dev.getHostResource().equals(vswitch.getElementName()) && port == dev.getPortID()) {
                        names.add(guests[i]);
                    }
                } catch (VsException x) {
                    /*Not guest that we are interested in*/
                }
            }
        }
        return names;
    }
}
