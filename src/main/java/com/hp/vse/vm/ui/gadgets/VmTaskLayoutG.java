package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.VmViewNode;

import java.util.ArrayList;
import java.util.List;

/** A layout gadget of its particular type for a VmViewNode. */
public abstract class VmTaskLayoutG extends TaskLayoutG {
    
    /** Hidden VM name components. */
    static final String HIDDEN_VM_NAME_SUFFIX = "_hiddenVmName";

    /** A vector of the selected VM names */
    private ArrayList<String> selectedVmNames;
    /** A vector of the selected VM names that have already 
       been stopped */
    private ArrayList<String> stoppedVmNames;
    /** A vector of the selected VM names that have already 
       been started */
    private ArrayList<String> startedVmNames;
    /** A vector of the selected VM names that are in OS */
    private ArrayList<String> inOSVmNames;
    /** A vector of the selected VM names with GWLM started */
    private ArrayList<String> gwlmVmNames;
    /** A vector of the selected VM names that are not startable */
    private ArrayList<String> gwlmUnstartableVmNames;
    /** A vector of the selected VM names controlled by ServiceGuard */
    private ArrayList<String> sgVmNames;
    /** A vector of the selected VM names that are not runnable */
    private ArrayList<String> notRunnableVms;
    /** A vector of the selected VM names being migrated */
    private ArrayList<String> migratingGuests;
    /** A vector of the selected VM names that are in OS and have
        migration disabled. */
    private ArrayList<String> disabledForMigrationVms;
    /** A vector of VMs in EFI. */
    private ArrayList<String> inEFIVmNames;
    /** VMs that are remotely started. */
    private ArrayList<String> remotelyStartedPackages;
    /** Started serviceguard packages controlling VMs */
    private ArrayList<String> startedSgPackages;
    /** Stopped serviceguard packages controlling VMs */
    private ArrayList<String> stoppedSgPackages;
    /** Vm packages controlled by serviceguard */
    private ArrayList<String> vmSGControlled;
    /** Vm packages; this is SG packages controling VMs */
    private ArrayList<String> sgPackageVms;



    /**
     * Constructor for the VmTaskLayoutG.
     *
     * @param controller The VM controller associated with this task 
     *        layout.
     * @param taskParent The name of this layout
     */
    public VmTaskLayoutG(VmViewController controller, 
                         String taskParent) {
        // The lists are built in the constructor, so an override of createSelectedVmsLists runs
        // before the subclass's own field initializers.
        super(controller, taskParent);
        createSelectedVmsLists();
    }

    /*
     * Adds ids to hide the names of the specified
     * (array of) VMS.
     * @param row [IN] - the row in the layout to add the names
     * @param vms [IN] - the vms to add to the ids for hiding names
     */
    protected void addHiddenVmNames(int row, ArrayList<String> vms) {
        // Passing a null suffix gives the name getName() + "_hiddenVmName".
        addHiddenVmNames(row, vms, null);
    }

    /**
     * Adds ids to hide the names of the specified
     * (array of) VMS.
     * <p>
     * The given array of VMs is assumed to be actually a list of *guest* *VM* names.
     * <p>
     * The gadgetName generated will be (the getName() + "_hiddenVmName")+ whatSuffix.
     * 
     * @param row [IN] - the row in the layout to add the names
     * @param vms [IN] - the vms to add to the ids for hiding names
     * @param whatSuffix [IN] - a suffix which will be added to the
     *                generated name.  If this is null, then it has no effect
     *                on the name.
     */
    protected void addHiddenVmNames(int row, List<String> vms,
                                    String whatSuffix) {
        // For example, layout "stopTask" with suffix "_b" gives "stopTask_hiddenVmName_b".
        StringBuffer whatName = new StringBuffer();
        whatName.append(getName() + HIDDEN_VM_NAME_SUFFIX);
        if ( whatSuffix != null ) whatName.append(whatSuffix);
        final String cheatedWhatName = whatName.toString();

        // Convert to container names.
        List<String> containers = convertToContainerNames(vms);
        
        // Set hidden names using the container (cell) names.
        addHiddenNames(row, cheatedWhatName, containers);
    }

    /**
     * Given a list of guest VM names, makes a list of their
     * container (aka cell) names.
     * @param vms list of guest names
     * @return list of cell names for those guests
     */
    private List<String> convertToContainerNames(List<String> vms) {
        // Every name must be known to the controller, because each lookup result is dereferenced.
        // The output keeps the input's order and size.
        List<String> containers = new ArrayList<String>(vms.size());

        for (String vm : vms) {
            VmViewNode v = controller.
                getVmViewNodeByName(vm);
            containers.add(v.getName());
        }
        
        return containers;
    }

    /**
     * Initializes the lists containing information about the
     * selected virtual machines.
     */
    protected void createSelectedVmsLists() {
        // Allocate the vectors to hold information about the selected
        // virtual machines
        List<VmViewNode> selectedVms = 
            controller.getSelectedVmViewNodes();
        VmDiscovery discovery =
            VmDiscovery.getInstance(controller.getVsSession());
        // Only lists that could hold every selection are sized to it; the rest start with the
        // default capacity.
        int size = selectedVms.size();
        selectedVmNames = new ArrayList<String>(size);
        stoppedVmNames = new ArrayList<String>(size);
        startedVmNames = new ArrayList<String>(size);
        migratingGuests = new ArrayList<String>();
        disabledForMigrationVms = new ArrayList<String>();
        notRunnableVms = new ArrayList<String>();
        inOSVmNames = new ArrayList<String>(size);
        gwlmVmNames = new ArrayList<String>(size);
        gwlmUnstartableVmNames = new ArrayList<String>(size);
        sgVmNames = new ArrayList<String>(size);
        inEFIVmNames = new ArrayList<String>();
        remotelyStartedPackages = new ArrayList<String>();
        startedSgPackages = new ArrayList<String>();
        stoppedSgPackages = new ArrayList<String>();
        vmSGControlled = new ArrayList<String>();
        sgPackageVms = new ArrayList<String>();

        // Separate the selected virtual machines into lists based 
        // on their state
        for (VmViewNode selection : selectedVms) {
            // All lists hold guest names, not node names; addHiddenVmNames maps them back to node
            // names.
            String vmName = selection.getGuestName();
            selectedVmNames.add(vmName);
            // Started and stopped split the selection, so each VM lands in exactly one of them.
            if (selection.isStarted(false)) {
                startedVmNames.add(vmName);
            } else {
                stoppedVmNames.add(vmName);
            }
            if (selection.isSRDMember()) {
                gwlmVmNames.add(vmName);
            }
            if (selection.getOSState(false) == 1) {
                inOSVmNames.add(vmName);
            }    
            if (selection.isInEFI()) {
                inEFIVmNames.add(vmName);
            }    
            if (selection.getRunnableState() == 0) {
                notRunnableVms.add(vmName);
            }    
            if (selection.isOnlineMigrating()) {
                migratingGuests.add(vmName);
            }
            // This list is always a subset of inOSVmNames, since it requires the same OS state of
            // 1 plus a migratable status other than 2.
            if ((selection.getGuestMigratableStatus() != 2) &&
                (selection.getOSState(false) == 1))
            {
                disabledForMigrationVms.add(vmName); 
            }

            // Refresh the guest data before checking startability.
            discovery.updateGuestData(selection, true);
            
            if (!selection.isStartable()) {
                gwlmUnstartableVmNames.
                    add(vmName);
            }

            // Check if the guest is controlled by serviceguard
            if (selection.isServiceGuarded() == 1) {
                // Started and stopped SG lists split sgVmNames, and so do vmSGControlled and
                // sgPackageVms.
                sgVmNames.add(vmName);
                if (selection.isStarted(false)) {
                    startedSgPackages.add(vmName);
                } else {
                    stoppedSgPackages.add(vmName);
                }
                if (!selection.isSGPackage()) {
                    vmSGControlled.add(vmName);
                } else {
                    sgPackageVms.add(vmName);
                }
             }
            // The remotely-started check is independent of ServiceGuard control.
            if (selection.isStartedRemotely()) {
                remotelyStartedPackages.add(vmName);
            }
        }
    }

    /**
     *  Returns a list of the selected VMs. */
    protected ArrayList<String> getSelectedVms() { 
        // These getters return the internal lists, so any change a caller makes is seen by every
        // later caller.
        return selectedVmNames; }

    /** Returns a list of the stopped selected VMs. */
    protected ArrayList<String> getStoppedVms() { 
        return stoppedVmNames; }

    /** Returns a list of the started selected VMs. */
    protected ArrayList<String> getStartedVms() { 
        return startedVmNames; }

    /** Returns a list of the selected VMs in OS. */
    protected ArrayList<String> getInOSVms() {
        return inOSVmNames;
    }

    /** Returns a list of the GWLM-guarded selected VMs. */
    protected ArrayList<String> getGwlmVms() { 
        return gwlmVmNames; }

    /** Returns a list of VMs that are not runnable */
    protected ArrayList<String> getNotRunnableVms() {
        return notRunnableVms;
    }

    /** Returns a list of selected VMs that are migrating */
    protected ArrayList<String> getMigratingVms() {
        return migratingGuests;
    }
    
    /**
     * Return a list of the selected VMs that have migration disabled,
     * i.e. the guest OS is running and its migratable status is not
     * the online one
     *
     * @return the list of migration disabled VMs
     */
    protected List<String> getDisabledForMigrationVms() {
        return disabledForMigrationVms;
    }
    
    /** Returns a list of VMs that are remotely started */
    protected List<String> getRemotelyStartedPackages() {
        return remotelyStartedPackages;
    }
    
    /** Returns a list of started SG-controlled selected VMs. */
    protected List<String> getStartedSGPackages() {
        return startedSgPackages;
    }
    
    /** Returns a list of stopped SG-controlled selected VMs. */
    protected List<String> getStoppedSGPackages() {
        return stoppedSgPackages;
    }

    /** Returns a list of VMs that SG can control. */
    protected List<String> getSGControlledVms() {
        return vmSGControlled;
    }

    /** Returns a list of SG packages that can control selected VMs. */
    protected List<String> getServiceguardPackages() {
        return sgPackageVms;
    }

    /** Retuns a list of VMs in EFI */
    protected List<String> getVmsInEFI() {
        return inEFIVmNames;
    }
    
   /**
    * Returns a vector of the selected VM names that are not startable.
    */
    protected ArrayList<String> getGwlmUnstartableVms() { 
        return gwlmUnstartableVmNames; 
    }

    protected ArrayList<String> getServiceguardVms() { 
        return sgVmNames; 
    }    
    
    /**
     * Return the resource key of the time warning for this task.
     */
    @Override
    protected String getTimeWarning(){
        // Returns a resource key, not the message text.
        return "Task.vm.timeWarning.str";
    }
}
