package com.hp.vse.vm.ui.tasks;

import com.hp.vse.vm.ui.actions.VmAddNetworkParameters;
import com.hp.vse.vm.ui.actions.VmAddStorageParameters;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Modifies VM guest and I/O resources.
 *
 */
public class VmModifyTask extends VmTask
{
	/**
	 * Options of the hpvmmodify command line. Extended settings go through "-x" with the names
	 * below.
	 */
	public static final String COMMAND = "hpvmmodify";

	/** entitlement percentage option */
  	public static final String PERCENT_OPT = "-e";
  
    /** entitlement cycles option */
  	public static final String CYCLES_OPT  = "-E";
  
	/** memory option */
	public static final String MEMORY_OPT   = "-r";

	/** virtual CPU count option */
	public static final String VCPU_OPT   = "-c";

	/** start attribute option */
	public static final String START_OPT   = "-B";

	/** add I/O device option */
	public static final String ADD_IO_OPT     = "-a";

	/** extended resource option */
	public static final String X_OPT     = "-x";

	/** delete I/O device option */
	public static final String DEL_IO_OPT     = "-d";
    


/** Dynamic memory control : memory type. */
   public static final String RAM_DYN_TYPE     = "ram_dyn_type";

/** Dynamic memory control : target value. */
   public static final String RAM_DYN_TARGET_START = "ram_dyn_target_start";
	
/** dynamic memory control : dynamic memory control enabled or not. */
   public static final String DYNAMIC_MEMORY_CONTROL = "dynamic_memory_control";
  
 /** Dynamic memory control : minimum memory. */
   public static final String RAM_DYN_MIN     = "ram_dyn_min";

/** Dynamic memory control : maximum memory. */
   public static final String RAM_DYN_MAX  = "ram_dyn_max";
  
/** Dynamic memory control : initial target value. */
   public static final String RAM_TARGET  = "ram_target";
  
	/**
	 * Adds an option and parameter to the command.
	 * <p>
	 * Asserts that the option is valid and the parameter is not empty string.
	 *
	 * @param option the option. Must be non-null.
	 * @param param the parameter. Must be non-null.
	 */
	private void addRequiredArgument(String option, String param)
	{
		assert option != null && option.length() > 0 :
			"Missing option parameter";
		assert !VmCommandSyntax.isEmpty(param) ||
			!VmCommandSyntax.isUnspecified(param) :
			"Missing required argument: " + option;

		// Option and parameter are added as two separate arguments, option first.
		addArgument(option);
		addArgument(param);
	}
	
	/**
	 * Adds an extended option and parameter to the command.
	 * <p>
	 * Asserts that the option is valid and the parameter is not empty string.
	 *
	 * @param option the option. Must be non-null.
	 * @param param the parameter. Must be non-null.
	 */
	private void addRequiredXArgument(String option, String param)
	{
		assert option != null && option.length() > 0 :
			"Missing option parameter";
		assert !VmCommandSyntax.isEmpty(param) ||
			!VmCommandSyntax.isUnspecified(param) :
			"Missing required argument: " + option;

		// The setting name is never added as an argument of its own; it only appears inside the
		// combined token that follows "-x".
		addArgument(X_OPT);
		addArgument(VmCommandSyntax.getXArgument(option, param));
	}

	/**
	 *Adds an optional argument to the modify command
	 * @param option Modifiy Cmd option argument
	 * @param param optional parameter
	 */
	private void addOptionalArgument(String option, String param)
	{
		// Unspecified parameters add nothing. Callers may pass every setting, and only the
		// specified ones become arguments.
		if (!VmCommandSyntax.isUnspecified(param))
			addRequiredArgument(option, param);
	}


/**
	 * Adds an optional extended argument to the modify command
	 * @param option Modifiy Cmd option argument
	 * @param param optional parameter
	 */
	private void addOptionalXArgument(String option, String param)
	{
		if (!VmCommandSyntax.isUnspecified(param))
			addRequiredXArgument(option, param);
		
	}

	/**
	 * Creates a VM modify command.
	 * 
	 * @param vmName name of the VM. Must be non-null.
	 * @param forced true if force modify, false otherwise.
	 */
	public VmModifyTask(String vmName, boolean forced)
	{
		// The VM name and the force flag come before any setting added later.
		super();
		
		addVmName(vmName);
		if (forced)
			addForce();
	}
	

    /**
     * Adds no VM name; anything else the command needs has to be added afterwards.
     */
    public VmModifyTask()
    {             
        super();
    }
    
	  
    /**
	 * Adds an entitlement to this modify command.
	 * 
	 * @param entitlement the entitlement value.
	 * @param units units of the entitlement; null selects the percentage option.
	 */
	public void addEntitlement(String entitlement, String units)
	{
		// Adds no cap.
		addEntitlement(entitlement, units, null, null);
	}

	/**
	 * Adds an entitlement to this modify command.
	 * <p>
	 * The percentage option is used when no units are given, the cycles
	 * option otherwise. A maximum value can also be specified.
	 * 
	 * @param entitlement the entitlement value.
	 * @param units units of the entitlement; null selects the percentage option.
	 * @param cap maximum value of the entitlement.
	 * @param capUnits units of the maximum value.
	 */	
	public void addEntitlement(String entitlement, String units,
		String cap, String capUnits)
	{
		String option;
		// Only units decide the option. Null gives "-e"; any other value, even "", gives "-E". Cap
		// units play no part in the choice.
		option = null == units ? PERCENT_OPT : CYCLES_OPT;
		
		String spec = VmCommandSyntax.getEntitlementSpec(
			entitlement, units, cap, capUnits);
				
		addOptionalArgument(option, spec);					
	}
	
	
	
	
	/**
	 * Adds the memory size to this modify command.
	 *
	 * @param size the memory size
	 * @param units the memory units
	 */
	public void addMemory(String size, String units)
	{
		// Joined with no separator: "2" and "G" give "2G". A null size becomes the text "null"
		// followed by the units.
		String ram = size + units;
		addOptionalArgument(MEMORY_OPT, ram);
	}
	
	  
	 /**
		 * Adds the Dynamic memory type to this modify command.
		 * <p>
		 * Asserts that the type is valid
		 *
		 * @param type the memory type
		 */
	public void addDynMemType(String type)
	{	
		// With assertions enabled, the type has to pass isValidDynMemType even when it turns out
		// to be unspecified and nothing is added.
		assert VmCommandSyntax.isValidDynMemType(type);
		addOptionalXArgument(RAM_DYN_TYPE, type);
	}
	   
	
	/**
	 * Adds the Dynamic memory system target to this modify command.
	 *
	 * @param size the memory size of the system
	 * @param units the memory units
	 */
    public void addRamTarget(String size, String units)
   	{
   		String ram = size + units;
   		addOptionalXArgument(RAM_TARGET, ram);
   	}
    
 
    /**
		 * Adds the Dynamic memory ram_dyn_target_start to this modify command.
		 *
		 * @param size the Ram_dyn_target_start
		 * @param units the memory units
		 */
    public void addRamDynTargetStart(String size, String units)
 		{
 			String ram = size + units;
 			addOptionalXArgument(RAM_DYN_TARGET_START, ram);
 		}
    
    
    /**Enable/disable dynamic memory control on a guest.
     *
     * @param isEnabled true to enable dynamic memory control
     */
   public void addDynamicMemoryControl(boolean isEnabled)
   {	
   	// Always passes "1" or "0". Whether either one counts as specified is decided by
   	// isUnspecified.
   	addOptionalXArgument(DYNAMIC_MEMORY_CONTROL, isEnabled ? "1" : "0");
   }
   
   /**
    * Sets the Dynamic memory minimum ram to this modify command.
    *
    * @param size the Ram_dyn_min
    * @param units the memory units
    */
public void addRamDynMin(String size, String units)
{
	String ram = size + units;
	addOptionalXArgument(RAM_DYN_MIN, ram);
}
	
/**
 * Sets the Dynamic memory maximum ram to this modify command.
 *
 * @param size the Ram_dyn_max
 * @param units the memory units
 */
public void addRamDynMax(String size, String units)
{
	String ram = size + units;
	addOptionalXArgument(RAM_DYN_MAX, ram);
}
		
  
   
   /**
	 * Adds the virtual CPU count to this modify command.
	 *
	 * @param count the number of VCPUs
	 * @param min minimum number of VCPUs allowed. Range parameter.
	 * @param max maximum number of VCPUs allowed. Range parameter.
	 */
	public void addVcpuCount(String count, String min, String max)
	{
		// Count and range are merged into one spec for "-c".
		String vcpu = VmCommandSyntax.getVcpuCountSpec(count, min, max);
		addOptionalArgument(VCPU_OPT, vcpu);					
	}
	
	/**
	 * Adds the start attribute to this modify command.
	 * <p>
	 * Asserts that the attribute is valid.
	 *
	 * @param attribute the start attribute
	 */
	public void addStartAttribute(String attribute)
	{
		// With assertions enabled, the attribute is validated before the unspecified check.
		assert VmCommandSyntax.isValidStartAttribute(attribute);
		addOptionalArgument(START_OPT, attribute);
	}

	/**
	 * Returns the base modify command.
	 *
	 * @return the base modify command.
	 */	
	public String getBaseCommand() { return COMMAND; }


	/**
	 * Add new Storage Device to the guest
	 * @param param
	 */
	public void  addStorageDevice(VmAddStorageParameters param)
	{
		String devType = param.getVirtualType();
		String backType = param.getBackingType();
		String backDev = param.getBackingDevice();
		String busNum = param.getBusNumber();
		String devNum = param.getDeviceNumber();
		String targetNum = param.getTargetNumber();
		String adapterType = param.getAdapterType();
		// The spec takes type, adapter, backing type, backing device, bus, device and target,
		// which is not the order of the getters above.
		String attribute = VmCommandSyntax.getIoResourceSpec
		(devType, adapterType, backType, backDev, busNum, devNum, targetNum);
		
		addOptionalArgument(ADD_IO_OPT, attribute);
	}
	
	/**
	 * Add new Network Device to the guest
	 * @param param
	 */
	public void addNetworkDevice(VmAddNetworkParameters param)
	{
		// Network devices always use type "network" and backing "vswitch", with an empty target
		// number.
		String devType = "network";
		String backType = "vswitch";
		String backDev = param.getBackingDevice();
		String busNum = param.getBusNumber();
		String devNum = param.getDeviceNumber();
		String targetNum = "";
		String adapter = param.getAdapterType();
		String attribute = VmCommandSyntax.getIoResourceSpec
		(devType, adapter, backType, backDev, busNum, devNum, targetNum);
		
		addOptionalArgument(ADD_IO_OPT, attribute);
	}
	
	/**
	 * Creates a hpvm modify command
	 * @param vmname name of the virtual machine
	 * @param IODeviceIDs list of devices selected by the user
	 * @return the modify command VmModifyTask
	 */
	public static VmModifyTask newDeleteIODevice(String vmname, ArrayList<String> IODeviceIDs)
	{
		assert IODeviceIDs != null;
		assert vmname != null;
		
		// An empty name or an empty or null list returns null instead of a task, so callers must
		// check for null. A null name passes this check.
		if(vmname != null && vmname.length() == 0)
		{
			return null;
		}
		
		if (IODeviceIDs == null || IODeviceIDs.size() < 1)
		{
			return null;	
		}
			
		VmModifyTask DeleteIoTask = new VmModifyTask(vmname, false);
		
		if(DeleteIoTask == null)
		{
			return null;
		}
		
		Iterator<String> iter = IODeviceIDs.iterator();
			
		while(iter.hasNext())
		{
			String selection = iter.next();
			// Each ID gets its own "-d" pair, in list order. The required form skips the
			// unspecified check, and duplicates are added twice.
			DeleteIoTask.addRequiredArgument("-d", selection);
		}
			
		return DeleteIoTask;
	}
}
