package com.hp.vse.vm.ui.tasks;

/**
 * VM device management tasks.
 *
 */
public class VmDevMgmtTask extends VmTask 
{
	/**
	 * Options and values of the hpvmdevmgmt command line.
	 */
	public static final String COMMAND        = "hpvmdevmgmt";
	public static final String MODIFY_OPT     = "-m";
	public static final String MODIFY_PREFIX  = "gdev:";
	public static final String MODIFY_SHARE   = ":attr:SHARE=";
	public static final String SHARE_YES      = "YES";
	public static final String SHARE_NO       = "NO";


	/**
	 * Adds an option and parameter to a command.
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

		// Option and parameter go in as two separate arguments, option first.
		addArgument(option);
		addArgument(param);
	}

	private void addOptionalArgument(String option, String param)
	{
		// An unspecified parameter adds nothing, so the option is never added without its value.
		if (!VmCommandSyntax.isUnspecified(param))
			addRequiredArgument(option, param);
	}

	/**
	 * Adds a device modification for share.
	 *
	 * @param guestDevice name of the guest device to modify.
	 * @param share true if device is shareable, false otherwise.
	 */
	public void addShareModification(String guestDevice, boolean share)
	{
		String shareStr;
		if (share)
			shareStr=SHARE_YES;
		else 
			shareStr=SHARE_NO;
		
		// Builds one token. For example, device "disk1" with share true gives
		// "gdev:disk1:attr:SHARE=YES".
		String argument =
		MODIFY_PREFIX + guestDevice + VmDevMgmtTask.MODIFY_SHARE + shareStr;

		// The whole modification is the single value that follows "-m".
		addOptionalArgument(MODIFY_OPT, argument);
	}

	public String getBaseCommand() { return COMMAND; }
}
