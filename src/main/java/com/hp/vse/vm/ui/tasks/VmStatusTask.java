package com.hp.vse.vm.ui.tasks;

public class VmStatusTask
    extends VmTask
{
	private static final String COMMAND = "hpvmstatus";

	/**
	 * With no "-P" argument, this option reports on the VM Host instead of a single VM.
	 */
	public static final String LOG_OPT = "-e";

    protected VmStatusTask(
        String vmName)
    {
        // A null name adds no "-P" argument, so the status covers the whole host.
        if (vmName != null)
        {
            addVmName(vmName);
        }
    }

    /** Instantiate a new task that collects the logs of a VM.
     *
     *  @param vmName name of the VM.
     */
    public static VmStatusTask newVmLogTask(
        String vmName)
    {
        VmStatusTask task = new VmStatusTask(vmName);
        task.addArgument(LOG_OPT);

        return task;
    }

    /** Instantiate a new task that collects VM Host logs.
     *
     */
    public static VmStatusTask newVmHostLogTask()
    {
        return newVmLogTask(null);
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

    /**
     * Returning false lets users who hold only read authority run this command under SMH.
     */
    @Override
    public boolean requiresWriteAuthority()
    {
        return false;
    }
}
