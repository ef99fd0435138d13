package com.hp.vse.vm.ui.tasks;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the hpvmcreate argument vector from a VmDescriptor. Options appear in the order they are
 * added here.
 */
public class VmCreateTask extends VmTask {
    /** Part of the command argument vector. The path comes from the base class. */ 
    public static final String COMMAND = "hpvmcreate";

    //----------------------
    // Options and arguments 
    private static final String PERCENT_OPT = "-e";
    private static final String CYCLES_OPT = "-E";
    private static final String DESCR_OPT = "-l";
    private static final String START_OPT = "-B";
    private static final String ADD_IO_OPT = "-a";
    private static final String OS_SPEC_OPT = "-O";
    private static final String VCPU_OPT = "-c";
    private static final String MEMORY_OPT = "-r";
    private static final String DISTRIBUTED_OPT = "-k";

    // Public options.
    public static final String WHAT_IF_OPT = "-s";
    public static final String X_OPT = "-x";

    //-----------------------------
    // Names of parameters used by "-x" option.
    
    // Dynamic memory enablement:  -x ram_dyn_type=[none,any,driver]
    public static final String RAM_DYN_TYPE = "ram_dyn_type";
    // Dynamic memory target start size:   -x ram_dyn_target_start=size
    public static final String RAM_DYN_TARGET_START = "ram_dyn_target_start";
    // Dynamic memory control setting
    public static final String DYNAMIC_MEMORY_CONTROL = "dynamic_memory_control";
    
    // Dynamic memory minimum:  -x ram_dyn_min=size
    public static final String RAM_DYN_MIN = "ram_dyn_min";
    
    // Dynamic memory maximum:  -x ram_dyn_max=size
    public static final String RAM_DYN_MAX = "ram_dyn_max";

    
    //----- Timeout: Max time we'll wait for the command to complete.
    
    /** Timeout for unforced create. */
    private static final int CHECK_TIMEOUT = 10 * 60000; // 10 minutes.

    /** Timeout for forced create. */
    private static final int FORCE_TIMEOUT = 5 * 60000; // 5 minutes.    

    /**
     * Add an option followed by its argument, unless the argument
     * is unspecified.
     * @param option The option to be passed.
     * @param arg The string value to be associated with the option.
     * @pre <code>option</code> must not be empty.
     */
    private void addOptionWithArgument(String option, String arg) {
        assert arg != null : "Cannot have null option argument.";
        
        // An unspecified value drops the option as well, so no option is left without its value.
        if (!VmCommandSyntax.isUnspecified(arg)) {
            assert !VmCommandSyntax.isEmpty(option) : "Missing option.";
            addArgument(option);
            addArgument(arg);
            
        }
    }
    
    /**
     * Pass a sub-option through the "-x" option.  For example, passing
     * "ram_dyn_target_start" "23M" results in adding the two arguments
     * "-x", "ram_dyn_target_start=23M".  Nothing is added if the value
     * is unspecified.
     * 
     * @param param, The name of the sub-option to be passed using the -x option 
     * of hpvmcreate
     * @param val, The string value to be associated with the sub-option
     * @pre <code>param</code> must not be empty.
     */

    private void addXOption(String param, String val) {
        assert !VmCommandSyntax.isEmpty(param);
        assert val != null : "Cannot have null option argument."; 
        // Nothing is added for an empty value, so the "-x" option never appears without its
        // name=value pair.
        if (!VmCommandSyntax.isUnspecified(val)) {
            addArgument(X_OPT);
            addArgument(VmCommandSyntax.getXArgument(param, val));
        }
    }

    /**
     * Add a List<String> to the argument vector by putting each of its elements
     * on the argument vector with the option.
     * 
     * <p>This method makes the arguments look like: 
     * <code>option arg1 option arg2 option arg3 . . . .</code>
     * Used for the -a option, which may appear more than once in a single
     * command.</p>
     */
    private void addArgumentList(String option, ArrayList<String> list) {
        // Each element gets its own option, so two specs become "-a s1 -a s2". An empty list adds
        // nothing.
        Iterator<String> i = list.iterator();
        while (i.hasNext()) {
            String val = i.next();
            addArgument(option);
            addArgument(val);
        }
    }

    /** The default base command path is COMMAND. */
    @Override
    public String getBaseCommand() {
        return VmCreateTask.COMMAND;
    }
    
    /** 
     * Hidden constructor, extracts info from the <code>desc</code> to construct
     * proper hpvmcreate command line.
     * @param desc The descriptor used to operate.
     * @param forced Whether to add the force option.
     */
    protected VmCreateTask(VmDescriptor desc, boolean forced) {
        // The VM name goes in before any option.
        addVmName(desc.getVmName());      
        addOptionWithArgument(DESCR_OPT, desc.getVmDescription());
       
        // Set the OS type and label as appropriate.
        addOptionWithArgument(OS_SPEC_OPT, desc.getOsSpec());
       
        addOptionWithArgument(START_OPT, desc.getStartAttribute());
        
        // vcpu number may be "count:min:max" or a single number.
        String vcpu = desc.getVcpuCount();
        String min = desc.getMinVcpuCount();
        String max = desc.getMaxVcpuCount();
        // The count always goes through getVcpuCountSpec, giving "2" or "2:1:4" when a minimum is
        // set.
        vcpu = VmCommandSyntax.getVcpuCountSpec(vcpu, min, max);
        addOptionWithArgument(VCPU_OPT, vcpu);
                
        String val = null;
        String unit = null;
        // Percent entitlement leaves unit and capUnit null, giving "-e 50:80". Cycles entitlement
        // passes its units, as in "-E 200M:400M".
        if (!desc.isDefaultEntitlement()) {
            val = desc.getEntitlementAmount();
            String cap = desc.getEntitlementCapAmount();
            String capUnit = null;
            String option;
            if (desc.isPercentEntitlement()) {
                option = PERCENT_OPT;
            } else {
                option = CYCLES_OPT;
                unit = desc.getEntitlementUnit();
                capUnit = desc.getEntitlementCapUnit();
            }
            val = VmCommandSyntax.getEntitlementSpec(val, unit, cap, capUnit);
            addOptionWithArgument(option, val);
        } 
        
        // Add memory option if a size is specified
        val = desc.getMemorySize();
        // unit is reused here, replacing any entitlement unit set above.
        unit = desc.getMemoryUnit();
        if (!VmCommandSyntax.isUnspecified(val)) {
            // Example: "4" with "G" gives "-r 4G"; an empty unit sends the bare number.
            addOptionWithArgument(MEMORY_OPT, VmCommandSyntax.isUnspecified(unit) ? val : (val+unit));
        }
        
        // Add dynamic memory options  only  if the type is not empty
        val = desc.getDynamicMemoryType();
        // The type is always sent when given, as "-x ram_dyn_type=any".
        if ( !VmCommandSyntax.isUnspecified(val)) {
            // First, add the type.  If this is "none", the following values are skipped
            addOptionWithArgument(X_OPT, RAM_DYN_TYPE + "=" + val);

            // Only the exact lowercase "none" skips the size and control options.
            if (!val.equals(VmCommandSyntax.RAM_DYN_TYPE_NONE)) {
                // Add the target start size
                val = desc.getTargetStartMemorySize() + desc.getTargetStartMemoryUnit();
                // Size and unit are joined, so "512" and "M" send "ram_dyn_target_start=512M".
                // When both are empty the option is skipped.
                addXOption(RAM_DYN_TARGET_START, val);
                
                // Add the minimum size
                val = desc.getMinimumMemorySize() + desc.getMinimumMemoryUnit();
                addXOption(RAM_DYN_MIN, val);
                
                // Add the maximum size
                val = desc.getMaximumMemorySize() + desc.getMaximumMemoryUnit();
                addXOption(RAM_DYN_MAX, val);
                
                // Add dynamic memory control option
                val = desc.getDynamicMemoryControl();
                addXOption(DYNAMIC_MEMORY_CONTROL, val);
            }
        }
        
        // Add the io resource map list, an ArrayList<String>.
        addArgumentList(ADD_IO_OPT, desc.getIoResourceSpecs());

        // The force flag goes in after the I/O specs, as the last constructor argument.
        if  (forced) {
            addForce();
        }
    }

    public static VmCreateTask newUnforcedCreateVMTask(VmDescriptor desc) {
        VmCreateTask task = new VmCreateTask(desc, false);
        // Unforced creates wait up to 600000 ms.
        task.setTimeout(CHECK_TIMEOUT);
        return task;
    }
    
    public static VmCreateTask newForcedCreateVMTask(VmDescriptor desc) {
        VmCreateTask task = new VmCreateTask(desc, true);
        // Forced creates get a shorter 300000 ms limit.
        task.setTimeout(FORCE_TIMEOUT);
        return task;
    }
    
    public static VmCreateTask newWhatIfCreateVMTask(VmDescriptor desc) {
        VmCreateTask task = new VmCreateTask(desc, false);
        // "-s" is appended after everything the constructor added.
        task.addArgument(WHAT_IF_OPT);
        task.setTimeout(CHECK_TIMEOUT);
        return task;
    }
    
    /**
     * Add the distributed option to the command.
     */
    public void makeVmDistributed() {
    	// The option is appended at call time, after any arguments already present.
    	addArgument(DISTRIBUTED_OPT);
    }
}
