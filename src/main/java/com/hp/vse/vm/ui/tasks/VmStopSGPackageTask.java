package com.hp.vse.vm.ui.tasks;

public class VmStopSGPackageTask extends VmTask {
	private static final String COMMAND = "cmhaltpkg";
	private static final String COMMAND_PATH = "/usr/sbin/";
    /**
     * Creates a new instance of the VmStopSGPackageTask class.
     * 
     * @param pkgName the name of the SG package to halt
     */
    public VmStopSGPackageTask(String pkgName) {
        addArgument(pkgName);
        // Replaces the 30,000 default set by VmTask. This is the only task here that passes -1.
        setTimeout(-1);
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
        // The path is always shown. A null pkgName is appended as the text "null".
        StringBuilder str = new StringBuilder("");
        str
            .append(COMMAND_PATH)
            .append(COMMAND)
            .append(" ")
            .append(pkgName);
        
        return str.toString();
    }
}
