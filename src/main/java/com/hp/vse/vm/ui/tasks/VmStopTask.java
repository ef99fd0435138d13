package com.hp.vse.vm.ui.tasks;

public class VmStopTask
    extends VmTask
{
	private static final String COMMAND = "hpvmstop";

	public static final String HARD_RESET_OPT = "-h";

	public static final String GRACEFUL_STOP_OPT = "-g";

	static private final int GRACEFUL_STOP_TIMEOUT = 5 * 60 * 1000;  // 5 minutes.

    /**
     * The argument order is "-P <vmName> <resetOpt> -F". resetOpt must be one of the two options
     * below.
     */
    protected VmStopTask(
        String vmName,
        String resetOpt)
    {
        addVmName(vmName);
        addArgument(resetOpt);
        addForce();
    }

    /** Instantiate a new task that stops a virtual machine forcibly.
     *
     *  @param vmName VM Name of the virtual machine to stop.
     */
    public static VmStopTask newHardResetTask(
        String vmName)
    {
        // A hard reset keeps the 30,000 default timeout from VmTask.
        return new VmStopTask(vmName, HARD_RESET_OPT);
    }

    /** Instantiate a new task that stops a virtual machine gracefully.
     *
     *  @param vmName VM Name of the virtual machine to stop.
     */
    public static VmStopTask newGracefulStopTask(
        String vmName)
    {
        VmStopTask task = new VmStopTask(vmName, GRACEFUL_STOP_OPT);
        // Called after construction, so it replaces the default set in the VmTask constructor. 5 *
        // 60 * 1000 = 300,000.
        task.setTimeout(GRACEFUL_STOP_TIMEOUT);

        return task;
    }
    
    /**
     * return the base command for the task.
     * 
     * @return base command for the task
     */
    @Override
    public String getBaseCommand() {
    	return COMMAND;
    }

}
