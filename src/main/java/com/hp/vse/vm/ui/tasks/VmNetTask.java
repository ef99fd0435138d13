package com.hp.vse.vm.ui.tasks;

/**
 * Vswitch management commands.
 *
 */
public class VmNetTask extends VmTask
{
	/**
	 * Options of the hpvmnet command line.
	 */
	public static final String COMMAND       = "hpvmnet";
	public static final String SW_NAME_OPT   = "-S";
	public static final String NIC_ID_OPT    = "-n";
	public static final String CREATE_OPT    = "-c";
	public static final String DELETE_OPT    = "-d";
	public static final String BOOT_OPT      = "-b";
	public static final String HALT_OPT      = "-h";
	public static final String REBOOT_OPT    = "-r";
	public static final String UNTAGGED_VLAN_OPT = "-u";
	/**
	 * Put together as "portid:<port>:vlanid:<vlan>". For example, port 3 and VLAN 100 give
	 * "portid:3:vlanid:100".
	 */
	public static final String PORTID = "portid:";
	public static final String VLANID = ":vlanid:";
	public static final String NONE = "none";

	public static final boolean FORCE   = true;
	public static final boolean NOFORCE = false;

	/**
	 * 60 * 1000 = 60000, passed to setTimeout for halt, reboot and delete. Boot keeps the default
	 * timeout.
	 */
	private static final int BOOT_HALT_TIMEOUT = 60 * 1000;

	/**
	 * Adds the vswitch name.
	 *
	 * @param switchName the vswitch name.
	 */
	protected void addSwitchName(String switchName)
	{
		addArgument(SW_NAME_OPT);
		addArgument(switchName);
	}

	private boolean isValidOption(String option)
	{
		// Used only inside an assert. A null option throws NullPointerException.
		return option.equals(CREATE_OPT) ||
		       option.equals(DELETE_OPT) ||
		       option.equals(BOOT_OPT)   ||
		       option.equals(HALT_OPT)   ||
		       option.equals(REBOOT_OPT) ||
		       option.equals(UNTAGGED_VLAN_OPT);
	}

	/**
	 * Determines if a NIC ID is valid.
	 *
	 * @param nicID NIC ID
	 *
	 * @return true if the NIC ID is valid, false otherwise.
	 */
	public static boolean isValidNicID(int nicID)
	{
		// Zero is accepted; only negative IDs are rejected.
		return nicID >= 0;
	}

	/**
	 * Determines if a port ID is valid.
	 *
	 * @param portID the port on the switch to assign the vlanid
	 *
	 * @return true if the port ID is valid, false otherwise.
	 */
	public static boolean isValidPortID(String portID)
	{
		return VmCommandSyntax.isValidPositiveNumber(portID);
	}

	/**
	 * Determines if a vlan ID is valid.
	 *
	 * @param  vlanID VLAN ID, or "none".
	 *
	 * @return true if the vlan ID is valid, false otherwise.
	 */
	public static boolean isValidVlanID(String vlanID)
	{
		// "none" is matched case-sensitively. A null ID throws NullPointerException here.
		if (vlanID.equals(NONE))
		{
			return true;
		}

		return VmCommandSyntax.isValidUnsignedNumber(vlanID);
	}

	/**
	 * Creates a new unfinalized VmNetTask.
	 *
	 */
	public VmNetTask()
	{
		super();
	}

	/**
	 * Creates a VmNetTask with this option.
	 *
	 * @param switchName the new switch name
	 * @param option create, delete, boot, halt, reboot, or vlanid option
	 * @param arg switch arguments
	 * @param force force option
	 */
	protected VmNetTask(String switchName, String option,
	                    String arg, boolean force)
	{
		super();

		assert isValidOption(option) :
			"Invalid hpvmnet option: '" + option + "'";
		// A null switch name is allowed, and then no "-S" pair is added.
		assert switchName == null ||
		       VmCommandSyntax.isValidSwitchName(switchName) :
			"Invalid switch name: '" + switchName + "'";

		// Argument order is option, its value, "-S" and the name, then force.
		addArgument(option);
		if (arg != null)
		{
			addArgument(arg);
		}

		if (switchName != null)
			addSwitchName(switchName);
		if (force)
			addForce();
	}

	/**
	 * Creates a task to create a new local switch with the specified name.
	 * <p>
	 * Asserts that the switch name is not null. The name must be a valid
	 * vswitch name.
	 *
	 * @param switchName new switch name. Must be a valid switch name.
	 *
	 * @return a new <code>VmNetTask</code> object that invokes hpvmnet to
	 *         create a local vswitch.
	 */
	public static VmNetTask newCreateLocalSwitchTask(String switchName)
	{
		assert switchName != null :
			"Switch name cannot be null in create switch command.";

		VmNetTask task = new VmNetTask(switchName, CREATE_OPT, null, false);
		return task;
	}

	/**
	 * Creates a task to create a new switch with the specified name.
	 * <p>
	 * Asserts that the switch name is not null. The name must be a valid
	 * vswitch name. Asserts that the NIC ID is a valid ID.
	 *
	 * @param switchName new switch name. Must be a valid switch name.
	 * @param nicID NIC port to use.
	 *
	 * @return a new <code>VmNetTask</code> object that invokes hpvmnet to
	 *         create a vswitch.
	 */
	public static VmNetTask newCreateSwitchTask(String switchName, int nicID)
	{
		assert switchName != null :
			"Switch name cannot be null in create switch command.";
		assert isValidNicID(nicID) : "Invalid NIC ID : '" +
			Integer.toString(nicID) + "'";

		// The NIC pair is appended after the create arguments, e.g. "-c -S sw1 -n 2".
		VmNetTask task = newCreateLocalSwitchTask(switchName);
		task.addArgument(NIC_ID_OPT);
		task.addArgument(Integer.toString(nicID));
		return task;
	}

	/**
	 * Creates a halt virtual switch task.
	 * <p>
	 * Asserts that the switch name is a valid switch name.
	 *
	 * @param switchName vswitch name.
	 *
	 * @return a <code>VmNetTask</code> that invokes hpvmnet to halt the
	 *         vswitch.
	 */
	public static VmNetTask newHaltSwitchTask(String switchName)
	{
		// Halt, reboot and delete are forced and given the longer timeout; boot gets neither.
		VmNetTask task = new VmNetTask(switchName, HALT_OPT, null, FORCE);
		task.setTimeout(BOOT_HALT_TIMEOUT);
		return task;
	}

	/**
	 * Creates a reboot virtual switch task.
	 * <p>
	 * Asserts that the switch name is a valid switch name.
	 *
	 * @param switchName vswitch name.
	 *
	 * @return a <code>VmNetTask</code> that invokes hpvmnet to reboot the
	 *         vswitch.
	 */
	public static VmNetTask newRebootSwitchTask(String switchName)
	{
		VmNetTask task = new VmNetTask(switchName, REBOOT_OPT, null, FORCE);
		task.setTimeout(BOOT_HALT_TIMEOUT);
		return task;
	}

	/**
	 * Creates a task to delete a virtual switch with the specified name.
	 * <p>
	 * Asserts that the switch name is a valid vswitch name.
	 *
	 * @param switchName switch name. Must be a valid switch name.
	 *
	 * @return a new <code>VmNetTask</code> object that invokes hpvmnet to
	 *         delete a vswitch.
	 */
	public static VmNetTask newDeleteSwitchTask(String switchName)
	{
		VmNetTask task = new VmNetTask(switchName, DELETE_OPT, null, FORCE);
		task.setTimeout(BOOT_HALT_TIMEOUT);
		return task;
	}

	/**
	 * Creates a task to boot a virtual switch.
	 * <p>
	 * Asserts that the switch name is a valid vswitch name.
	 *
	 * @param switchName switch name. Must be a valid switch name.
	 *
	 * @return a new <code>VmNetTask</code> object that invokes hpvmnet to boot
	 *         a vswitch.
	 */
	public static VmNetTask newBootSwitchTask(String switchName)
	{
		VmNetTask task = new VmNetTask(switchName, BOOT_OPT, null, NOFORCE);
		return task;
	}

	/**
	 * Creates a task to modify vlan ID.
	 * <p>
	 * Asserts that the switch name is not null. The name must be a valid
	 * vswitch name.
	 *
	 * @param switchName switch name. Must be a valid switch name.
	 * @param portID  must not be empty.
	 * @param vlanID must not be empty.
	 *
	 * @return a new <code>VmNetTask</code> object that invokes hpvmnet to
	 *         modify vlan ID on a vswitch.
	 */
	public static VmNetTask newModifyVlanIDTask(String switchName,
		String portID, String vlanID)
	{
		assert switchName != null :
			"Switch name cannot be null in modify vlan ID command.";
		// These checks run only with assertions enabled. The argument below is built either way.
		assert isValidPortID(portID) : "Invalid port ID : '" +
			portID + "'";
		assert isValidVlanID(vlanID) : "Invalid vlan ID : '" +
			vlanID + "'";

		String arg = PORTID + portID + VLANID + vlanID;
		VmNetTask task = new VmNetTask(switchName, UNTAGGED_VLAN_OPT,
			arg, NOFORCE);
		return task;
	}
	
	public String getBaseCommand() { return COMMAND; }
}
