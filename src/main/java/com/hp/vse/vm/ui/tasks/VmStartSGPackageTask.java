package com.hp.vse.vm.ui.tasks;

/**
 * Runs the cmrunpkg binary from /usr/sbin instead of the hpvm directory, because getCommandPath is
 * overridden.
 */
public class VmStartSGPackageTask extends VmTask {
	private static final String COMMAND = "cmrunpkg";
	private static final String COMMAND_PATH = "/usr/sbin/";
    /**
     * Creates a new instance of the VmStartSGPackageTask class.
     * 
     * @param pkgName the name of the SG package to run
     */
    public VmStartSGPackageTask(String pkgName) {
        // The package name follows the command name added by the base constructor.
        addArgument(pkgName);
    }

    /**
     * return the path of command binary.
     * 
     * @return the path
     */
    @Override
    public String getCommandPath() {
        return COMMAND_PATH;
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
     * @param pkgName String for the SG package name
     * @return String indicating the command to be run
     */
    public static String getPreviewCommand(String pkgName) {
        // The path is always shown, whether or not the task runs under SMH. A null pkgName is
        // appended as the text "null".
        StringBuilder str = new StringBuilder("");
        str
            .append(COMMAND_PATH)
            .append(COMMAND)
            .append(" ")
            .append(pkgName);
        
        return str.toString();
    }
}
