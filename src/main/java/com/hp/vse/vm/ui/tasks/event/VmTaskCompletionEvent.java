/*
 * Holds the outcome of a finished task: the constructor stores the VM name, exit code, both output
 * strings and a delete flag. The class exposes them only through getters, and none of the fields
 * has a setter.
 */
package com.hp.vse.vm.ui.tasks.event;

public class VmTaskCompletionEvent extends VmTaskExecutionEvent {    
    private static final long serialVersionUID = 1L;
    private String vmName = null;
    private int exitCode = 0;
    private String stdErr = null;
    private String stdOut = null;
    private boolean deleteFlag = false;
    
    public VmTaskCompletionEvent(Object eventSrc, String name, 
            int exitCode, String stderr, String stdout, boolean deleteFlag) {        
        super(eventSrc);
        vmName = name;
        this.exitCode = exitCode;
        this.stdErr = stderr;
        this.stdOut = stdout;
        this.deleteFlag = deleteFlag;
    }
    
    public int getExitCode() {
        return exitCode;
    }
    
    public String getStderr() {
        return stdErr;
    }
    
    public String getStdOut() {
        return stdOut;
    }
    
    /**
     * Returns the constructor's name argument, which is stored in the field vmName.
     */
    public String getGuestName() {
        return vmName;
    }
    
    public boolean getDeleteFlag() {
        return deleteFlag;
    }
}
