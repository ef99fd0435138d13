package com.hp.vse.vm.ui.tasks;


/**
 * Runs hpvmremove with "-P <vmName> -F", in that order. The base constructor has already put the
 * command name first.
 */
public class VmRemoveTask
    extends VmTask
{
	private static final String COMMAND = "hpvmremove";
    protected VmRemoveTask(
        String vmName)
    {
        addVmName(vmName);
        // The force flag keeps the removal from waiting for an interactive confirmation.
        addForce();

    }

    /** Instantiate a new task that removes a virtual machine.
     *
     *  @param vmName VM name of the virtual machine to be removed.
     */
    public static VmRemoveTask newRemoveTask(
        String vmName)
    {
        return new VmRemoveTask(vmName);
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
     * @return Returns the toolName.
     */
    public static String getToolName() {
        return COMMAND;
    }
    
    
}
