package com.hp.vse.vm.ui.tasks;

public class VmStartTask
    extends VmTask
{
	private static final String COMMAND = "hpvmstart";

    /**
     * 5 * 60 * 1000 = 300,000, which is ten times the 30,000 default set in VmTask.
     */
    static private final int START_VM_TIMEOUT = 5 * 60 * 1000;  // 5 minutes.

    protected VmStartTask(
        String vmName)
    {
        // The VmTask constructor has already run and set the default, so this call replaces it.
        setTimeout(START_VM_TIMEOUT);
        addVmName(vmName);
    }

    /** Instantiate a new task that starts a virtual machine forcibly.
     *
     *  @param vmName VM Name of the virtual machine to start.
     */
    public static VmStartTask newForcedStartTask(
        String vmName)
    {
        VmStartTask task = new VmStartTask(vmName);
        // The flag is appended after "-P <vmName>", so it comes last on the command line.
        task.addForce();

        return task;
    }

    /** Instantiate a new task that starts a virtual machine.
     *
     *  @param vmName VM Name of the virtual machine to be started.
     */
    public static VmStartTask newUnforcedStartTask(
        String vmName)
    {
        return new VmStartTask(vmName);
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
