package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.ImplicitSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.gadgets.DeleteVmLayoutG;
import com.hp.vse.vm.ui.gadgets.TaskLayoutG;
import com.hp.vse.vm.ui.tasks.VmNetTask;
import com.hp.vse.vm.ui.tasks.VmRemoveTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Action to delete one or more vm's.
 */
public class DeleteVmAction extends ParameterAction implements
        ImplicitSelectionAction {

    private static final VsLog LOG = VsLog.getInstance(DeleteVmAction.class
            .getName());

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;

    private static final String[] containerTypes = { VsContainer_t.HPVMGUEST
            .toString() };

    /**
     * These fields are set in perform and read by deleteVm and performRemoveVm, so perform must
     * run first.
     */
    private VsSession session;
    private Context context;
    private PmanViewNode pman;

    /** @inheritDoc */
    public void perform(Context context, GlibSession session) {

        this.session = (VsSession) session;
        this.context = context;
        pman = VmAction.getPman(this.session);
        bundle = context.getBundle(BUNDLE);

        DeleteVmLayoutG.DeleteVmParameters parms = (DeleteVmLayoutG.DeleteVmParameters) context
                .getActionParameters();
        Collection<String> selections = parms.getVmNames();

        // Ports are collected only when the host supports vswitch VLANs and the user asked to
        // remove port assignments.
        Collection<DeleteVmLayoutG.VswitchPort> vswitchPorts = null;
        if (pman != null && pman.supportsVswitchVLan()
                && parms.removePortAssignments(context)) {
            vswitchPorts = parms.getVswitchPorts();
        }

        if (selections.isEmpty()) {
            return;
        }
        // create lists for the deleted vm names and vm guids so we can
        // clean up after the delete is complete
        List<String> deletedVmNames = new ArrayList<String>(selections.size());
        List<String> deletedVmGuids = new ArrayList<String>(selections.size());
        deleteSelectedVms(selections, deletedVmNames, deletedVmGuids);

        VmDiscovery discovery = VmDiscovery.getInstance(this.session);
        // remove the entries of the successfully deleted vm's
        discovery.deleteGuestsFromFramework(deletedVmGuids);

        // The VLAN cleanup runs after all deletions, so deletedVmNames is complete before the
        // ports are checked.
        if (vswitchPorts != null) {
            removeVlanAssignments(vswitchPorts, deletedVmNames);
            // This will update collector data to remove the usage of deleted
            // vlan ids.
            VmDiscovery.getInstance(this.session).updateVswitchData(true);
        }
    }

    /**
     * Create a VM-remove task per VM name, append the guest name to the list
     * of deleted VM's for later resource model cleanup
     * 
     * @param selections
     *            the VM names from the UI
     * @param deletedVmNames
     *            list that gets appended with each deleted VM
     * @param deletedVmGuids
     *            list that gets appended with each deleted VM
     */
    private void deleteSelectedVms(Collection<String> selections,
            List<String> deletedVmNames, List<String> deletedVmGuids) {

        for (String qualifiedVmName : selections) {
            deleteVm(qualifiedVmName, deletedVmNames, deletedVmGuids);
        }
    }

    /**
     * Get the simple vm name, execute the delete task, if the task succeeds
     * add the name to the list of removed vm names
     * 
     * @param qualifiedName
     *            the qualified vm name from the UI
     * @param deletedVmNames
     *            list of names deleted
     * @param deletedVmGuids
     *            list of container guids deleted
     */
    public void deleteVm(String qualifiedName, List<String> deletedVmNames,
            List<String> deletedVmGuids) {

        // A qualified name that does not resolve to a VM is skipped without a message.
        VmViewNode vm = VmAction.getVmViewNode(session, context, qualifiedName);
        if (vm != null) {
            String vmName = vm.getGuestName();
            if (performRemoveVm(vmName)) {
                deletedVmNames.add(vmName);

                // outside SMH, record the guid unless it was generated
                if (!VmDiscovery.inSMH()) {
                    VsContainer container = vm.getContainer();
                    // Generated GUIDs are never added to deletedVmGuids.
                    if (!container.hasGeneratedGUID()) {
                        deletedVmGuids.add(container.getGUID());
                    }
                }
            }
        }
    }

    /**
     * Create the remove task, run it and collect error results
     * 
     * @param vmName
     *            the name of the vm to remove
     * @return true if the remove task worked
     */
    public boolean performRemoveVm(String vmName) {

        VmRemoveTask removeTask = VmRemoveTask.newRemoveTask(vmName);

        String msgFormat = bundle.getString("Failed.format");
        String str = bundle.getString("DeleteVm.task.str");
        Object[] args = { str, vmName };
        String msg = MessageFormat.format(msgFormat, args);
        // Without a resolved host the remove task cannot run.
        if (pman == null) {
            LOG.log("Cannot remove vm " + vmName + ": host not resolved");
            return false;
        }
        return removeTask.run(pman.getName(), session, context, msg);
    }

    /**
     * Remove all vlan id assignments for the deleted vm's.
     * 
     * @param vswitchPorts
     *            the vswitch ports to update
     * @param deletedVmNames
     *            the vm names we just deleted.
     */
    private void removeVlanAssignments(Collection<DeleteVmLayoutG.VswitchPort> vswitchPorts,
            List<String> deletedVmNames) {

        for (DeleteVmLayoutG.VswitchPort port : vswitchPorts) {
            String vswitchName = port.getVswitchName();
            String portID = port.getPortID();
            ArrayList<String> vmNames = port.getConnectedVmNames();
            // If each VM connected to the port is in the list of deleted VMs,
            // reset the vlanID to none. This check will ensure that the vlan
            // assignment for the last VM not participating in the delete is
            // not removed.
            if (deletedVmNames.containsAll(vmNames)) {
                VmNetTask task = VmNetTask.newModifyVlanIDTask(vswitchName,
                        portID, "none");

                String vmNamesStr = TaskLayoutG.getCommaSeparatedList(vmNames);

                LOG.log("Changing vlan ID to none on " + vswitchName
                        + ", port " + portID + " for removed vm's "
                        + vmNamesStr);

                String msgFormat = bundle
                        .getString("DeleteVm.RemoveVlanTask.Failed.format");
                Object[] args = { vswitchName, portID, vmNamesStr };
                String failMsg = MessageFormat.format(msgFormat, args);
                // A failed VLAN reset is not checked, and the remaining ports are still processed.
                task.run(pman.getName(), session, context, failMsg);
            }
        }
    }

    /** @inheritDoc **/
    @Override
    public String[] getSelectionTypes() {
        return containerTypes;
    }

    /** @inheritDoc **/
    @Override
    public boolean isMultipleSelection() {
        return true;
    }

    /** @inheritDoc **/
    @Override
    public boolean isDisparateSelection() {
        return true;
    }
}
